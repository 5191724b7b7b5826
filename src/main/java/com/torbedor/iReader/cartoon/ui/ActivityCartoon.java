package com.torbedor.iReader.cartoon.ui;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The cartoon reader, which is not part of this program: only its type is here, for the checks
 * that ask whether it is in front.
 */
public class ActivityCartoon extends ActivityBase {
}
