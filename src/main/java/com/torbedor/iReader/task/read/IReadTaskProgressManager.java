package com.torbedor.iReader.task.read;

/**
 * Counts reading (and listening) time for the reading tasks.
 */
public interface IReadTaskProgressManager {
}
