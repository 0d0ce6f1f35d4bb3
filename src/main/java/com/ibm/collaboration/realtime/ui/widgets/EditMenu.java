/*
 * Builds a right-click edit menu for a StyledText and refreshes it each time it opens. The
 * constructor creates the fixed items in order, each guarded against a disposed control, and
 * registers itself as the menu's listener. On every show, menuShown drops items that others
 * appended after the fixed ones on the previous show. It then enables cut and copy only with a
 * selection, delete and select all only with text, and paste only when the clipboard offers any
 * data type.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.strings.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class EditMenu implements MenuListener {

    private final Menu editMenu;
    private final MenuItem cut;
    private final MenuItem copy;
    private final MenuItem paste;
    private final MenuItem delete;
    private final MenuItem selectAll;
    private final StyledText annotatedText;

    /**
     * The fixed items counted here are cut, copy, paste, delete, the separator and select all;
     * indices from 6 up belong to other code.
     */
    private static final int editMenuItemCount = 6;

    /**
     * Creates a cut/copy/paste/delete/select-all context menu for the given text control.
     */
    public EditMenu(StyledText ctrl) {
        this.editMenu = new Menu(ctrl);
        this.annotatedText = ctrl;

        cut = new MenuItem(editMenu, SWT.CASCADE);
        // The shortcut appears only as text after a tab; no accelerator is set on the item.
        cut.setText(Messages.cut + "\t" + RtcUIPlugin.MODIFIER_KEY_NAME + "X"); //$NON-NLS-1$ //$NON-NLS-2$
        cut.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clicks do nothing once the text control is disposed.
                if (annotatedText.isDisposed()) {
                    return;
                }
                annotatedText.cut();
            }
        });

        copy = new MenuItem(editMenu, SWT.CASCADE);
        copy.setText(Messages.copy + "\t" + RtcUIPlugin.MODIFIER_KEY_NAME + "C"); //$NON-NLS-1$ //$NON-NLS-2$
        copy.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (annotatedText.isDisposed()) {
                    return;
                }
                annotatedText.copy();
            }
        });

        paste = new MenuItem(editMenu, SWT.CASCADE);
        paste.setText(Messages.paste + "\t" + RtcUIPlugin.MODIFIER_KEY_NAME + "V"); //$NON-NLS-1$ //$NON-NLS-2$
        paste.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (annotatedText.isDisposed()) {
                    return;
                }
                annotatedText.paste();
            }
        });

        delete = new MenuItem(editMenu, SWT.CASCADE);
        delete.setText(Messages.delete);
        delete.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (annotatedText.isDisposed()) {
                    return;
                }
                // Delete clears the whole text, not just the selection, which is why it is enabled
                // whenever any text exists.
                annotatedText.setText(""); //$NON-NLS-1$ // clears all text
            }
        });

        new MenuItem(editMenu, SWT.SEPARATOR);

        selectAll = new MenuItem(editMenu, SWT.CASCADE);
        selectAll.setText(Messages.selectAll + "\t" + RtcUIPlugin.MODIFIER_KEY_NAME + "A"); //$NON-NLS-1$ //$NON-NLS-2$
        selectAll.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (annotatedText.isDisposed()) {
                    return;
                }
                annotatedText.selectAll();
            }
        });

        // Registering this object makes menuShown refresh the items each time the menu opens.
        editMenu.addMenuListener(this);
    }

    public boolean isDisposed() {
        return editMenu.isDisposed();
    }

    public void dispose() {
        editMenu.dispose();
    }

    public void setVisible(boolean visible) {

        editMenu.setVisible(visible);
    }

    private int additions = 0;

    public void menuShown(MenuEvent e) {

        // Remove any previous addition
        if (additions > 0) {
            // Disposing from the highest index down keeps the lower indices valid; with additions
            // of 2 it removes index 7, then 6.
            for (int i = editMenuItemCount - 1 + additions; i >= editMenuItemCount; i--) {
                editMenu.getItem(i).dispose();
            }
        }
        // Extras present now are counted and removed on the next show; for example, 8 items give
        // 2, so indices 7 and 6 go next time.
        additions = editMenu.getItemCount() - editMenuItemCount;

        // Only enable the menu item if there is a selection
        boolean textSelection = (0 != annotatedText.getSelectionCount());
        cut.setEnabled(textSelection);
        copy.setEnabled(textSelection);

        // Only enable delete and select all if there's any text at all
        boolean hasText = ((annotatedText.getText()).length() > 0);
        delete.setEnabled(hasText);
        selectAll.setEnabled(hasText);

        // Only enable the menu item if there are clipboard data types available
        Clipboard clipBoard = new Clipboard(Display.getDefault());
        String[] availableDataTypes = clipBoard.getAvailableTypeNames();
        if ((null == availableDataTypes) || (0 == availableDataTypes.length)) {
            paste.setEnabled(false);
        } else {
            paste.setEnabled(true);
        }
        clipBoard.dispose();
    }

    public void menuHidden(MenuEvent e) {
    }

    public Menu getMenu() {
        return editMenu;
    }

}
