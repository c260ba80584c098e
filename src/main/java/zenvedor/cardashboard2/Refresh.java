/*
 * Registers a global-layout listener on the given RelativeLayout. On every layout pass, it hides
 * and then re-shows the layout's first child, when one exists.
 */
package zenvedor.cardashboard2;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class Refresh {
    Refresh(RelativeLayout layout) {  //forza l'aggiornamento del primo figlio a ogni layout
        ViewTreeObserver vto = layout.getViewTreeObserver();
    vto.addOnGlobalLayoutListener(() -> {
                    if (layout.getChildAt(0) != null) {
                        layout.getChildAt(0).setVisibility(View.GONE);
                        layout.getChildAt(0).setVisibility(View.VISIBLE);
                    }
                });
    }
}
