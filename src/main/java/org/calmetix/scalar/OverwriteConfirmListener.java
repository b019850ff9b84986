/*
 * Confirms replacing an existing graph file: closes the confirmation, saves the owner's definition
 * to the path, and closes the name dialog only when saveGraphFile returns true, so a failed save
 * leaves that dialog open.
 */
package org.calmetix.scalar;

import android.view.View;

class OverwriteConfirmListener implements View.OnClickListener {

    final SaveFileClickListener owner;
    final ConfirmationDialog confirmation;
    final String path;

    OverwriteConfirmListener(
            SaveFileClickListener owner,
            ConfirmationDialog confirmation,
            String path) {
        this.owner = owner;
        this.confirmation = confirmation;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        confirmation.dismissDialog();
        if (owner.graph.saveGraphFile(path, owner.definition)) {
            owner.dialog.dismissDialog();
        }
    }
}
