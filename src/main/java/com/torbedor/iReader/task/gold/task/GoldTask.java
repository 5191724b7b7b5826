package com.torbedor.iReader.task.gold.task;

/**
 * A gold task offered with a fee answer.
 */
public class GoldTask {
}
