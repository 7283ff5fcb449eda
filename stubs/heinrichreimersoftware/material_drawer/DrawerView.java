// Stand-in for the material drawer library (not served): the drawer's list; rows follow the header views given in the layout.
package heinrichreimersoftware.material_drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import heinrichreimersoftware.material_drawer.structure.DrawerItem;

/**
 * Appends each item as a fixed 48dp row of icon and text after the layout's own children, with no
 * selected-row state, unlike the library's drawer, which can mark a selected item.
 */
public class DrawerView extends LinearLayout {
    private int itemCount = 0;

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public DrawerView addItem(final DrawerItem item) {
        final int position = itemCount++;
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), 0, dp(16), 0);
        ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(item.getImage());
        row.addView(icon, new LayoutParams(dp(24), dp(24)));
        TextView text = new TextView(getContext());
        text.setText(item.getTextPrimary());
        text.setPadding(dp(32), 0, 0, 0);
        row.addView(text);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getOnItemClickListener() != null) {
                    item.getOnItemClickListener().onClick(item, position);
                }
            }
        });
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return this;
    }

    public DrawerView addDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(0x1f000000);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1));
        params.setMargins(0, dp(8), 0, dp(8));
        addView(divider, params);
        return this;
    }
}
