/*
 * Reuses the barcode library's capture screen unchanged under its own activity class name.
 */
package com.zalbelio;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
