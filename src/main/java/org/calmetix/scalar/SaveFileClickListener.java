/*
 * Turns the name typed in a TextInputDialog into a .scg path and saves the graph definition there,
 * asking first before replacing an existing file. An empty name or a directory path stops with a
 * message. An existing file opens a ConfirmationDialog whose OverwriteConfirmListener does the
 * save; otherwise the save happens here. In both routes the name dialog closes only when
 * saveGraphFile returns true.
 */
package org.calmetix.scalar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.calmetix.scalar.lite.R;
import util.FileUtils;

/**
 * Save button of the file-name dialog. It writes definition under the storage directory, in the
 * CalculatorConfig.folderName folder.
 */
class SaveFileClickListener implements View.OnClickListener {

    final GraphActivity graph;
    final TextInputDialog dialog;
    final String definition;
    final Animation zoomAnimation;

    SaveFileClickListener(
            GraphActivity graph,
            TextInputDialog dialog,
            String definition) {
        this.graph = graph;
        this.dialog = dialog;
        this.definition = definition;
        zoomAnimation = AnimationUtils.loadAnimation(graph.self, R.anim.zoom_in);
    }

    @Override
    public void onClick(View v) {
        UiHelper.hideKeyboard();
        dialog.primaryButton.startAnimation(zoomAnimation);
        String baseName = dialog.getText();

        // Only a zero-length name is refused here; a name made of spaces goes on to become a path.
        if (baseName.length() == 0) {
            UiHelper.showMessage(graph.self, graph.self.getString(R.string.info_file_name_empty));
            return;
        }

        String storageDir = FileUtils.getRootDir(graph.self);
        // The .scg suffix is appended to whatever stripScgExtension returns.
        String fileName = graph.stripScgExtension(baseName) + ".scg";

        String filePath = FileUtils.joinPath(storageDir, CalculatorConfig.folderName, fileName);

        // Checked before existence, so a path naming a directory returns here and never reaches
        // the replace prompt.
        if (FileUtils.isDirectory(filePath)) {
            UiHelper.showMessage(
                graph.self, graph.self.getString(R.string.info_file_name_is_a_directory));
            return;
        }

        // The name dialog stays open while the confirmation is up; OverwriteConfirmListener
        // receives this listener, the confirmation and the computed path.
        if (FileUtils.exists(filePath)) {
            UiHelper.showMessage(
                graph.self, graph.self.getString(R.string.info_file_name_already_exists));

            final ConfirmationDialog confirmDialog = new ConfirmationDialog(
                graph.self,
                graph.self.getString(R.string.info_file_replace_existing));

            confirmDialog.primaryButton.setOnClickListener(
                new OverwriteConfirmListener(this, confirmDialog, filePath));

            confirmDialog.showIfRunning();
        } else {
            if (graph.saveGraphFile(filePath, definition)) {
                dialog.dismissDialog();
            }
        }
    }
}
