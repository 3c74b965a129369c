/*
 * Long-pressing the bound view calls MainActivity.clearNumber, and returning true consumes the
 * press so the ordinary click does not fire as well.
 */
package app.dialer.ui;

import android.view.View;

import com.selsafen.ui2.MainActivity;

public class ClearLongClickListener implements View.OnLongClickListener {

        public final MainActivity activity;

        public ClearLongClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onLongClick(View v) {
            MainActivity.clearNumber(activity);
            return true;
        }
    }
