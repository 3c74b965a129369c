/*
 * On click, stores the number field's selection start, selection end and full text on the
 * activity, then calls MainActivity.deleteAtCursor. The snapshot is always taken before that call
 * runs.
 */
package app.dialer.ui;

import android.view.View;

import com.selsafen.ui2.MainActivity;

public class SaveSelectionClickListener implements View.OnClickListener {

        public final MainActivity activity;

        public SaveSelectionClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.selectionStart = activity.numberInput.getSelectionStart();
            activity.selectionEnd = activity.numberInput.getSelectionEnd();
            activity.dialedText = activity.numberInput.getText().toString();
            MainActivity.deleteAtCursor(activity);
        }
    }
