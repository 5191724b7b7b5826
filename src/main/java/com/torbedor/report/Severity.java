package com.torbedor.report;

/**
 * How bad a reported failure is.
 */
public enum Severity
{
	INFO, WARNING, ERROR
}
