/*
 * Long-pressing the bound view hands "+" to MainActivity.appendDigit, and returning true consumes
 * the press so the normal click does not fire as well.
 */
package app.dialer.ui;

import android.view.View;

import com.selsafen.ui2.MainActivity;

public class PlusLongClickListener implements View.OnLongClickListener {

        public final MainActivity activity;

        public PlusLongClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onLongClick(View v) {
            MainActivity.appendDigit(activity, "+");
            return true;
        }
    }
