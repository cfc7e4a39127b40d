package dev.gui;

/**
 * Enables a list picker's OK button while items are selected.
 */
class ListRefreshTask implements Runnable {
    private final ListPickerDialog dialog;

    ListRefreshTask(ListPickerDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        dialog.okButton.setEnabled(!dialog.list.isSelectionEmpty());
    }
}
