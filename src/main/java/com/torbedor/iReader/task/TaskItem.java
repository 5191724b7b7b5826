package com.torbedor.iReader.task;

/**
 * A welfare task offered with a fee answer.
 */
public class TaskItem {
}
