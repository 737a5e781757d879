/*
 * Changes only measurement: while the flag set through setExpanded is on, the height spec from the
 * parent is swapped for a near-unbounded one before GridView measures.
 */
package oblevo.audiovideomixer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, measures all its rows instead of scrolling them.
 */
public class ExpandableGridView extends GridView {

    private boolean expanded;

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The top two bits of a MeasureSpec hold the mode, so the shifted value fits the size
            // bits; AT_MOST then lets the grid take the full height its rows need.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
