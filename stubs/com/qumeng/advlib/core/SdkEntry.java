// Stand-in for the QuMeng ad SDK's code that the app loads at run time (the SDK is not available
// here): this class, packed in a jar, is the entry class the loaders look up. Nothing in the
// program calls into the SDK's code, so it holds nothing more.
package com.qumeng.advlib.core;

public class SdkEntry
{
}
