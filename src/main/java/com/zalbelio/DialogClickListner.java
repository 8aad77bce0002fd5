package com.zalbelio;

/**
 * Package-private. isPositive is true for the positive button and false for the negative one.
 */
interface DialogClickListner {
    /**
     * Callback for button clicks in CustomAlertDialog.
     */
    public void onDialogClick(boolean isPositive);
}
