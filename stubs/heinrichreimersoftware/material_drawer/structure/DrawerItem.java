// Stand-in for the material drawer library (not served): one entry of the drawer, an icon, a text and a click handler.
package heinrichreimersoftware.material_drawer.structure;

import android.graphics.drawable.Drawable;

/**
 * Keeps only an image, a primary text and a click listener; the library's item also carries more,
 * such as a secondary text.
 */
public class DrawerItem {
    private Drawable image;
    private String textPrimary;
    private OnItemClickListener onItemClickListener;

    public DrawerItem setImage(Drawable image) {
        this.image = image;
        return this;
    }

    public Drawable getImage() {
        return image;
    }

    public DrawerItem setTextPrimary(String textPrimary) {
        this.textPrimary = textPrimary;
        return this;
    }

    public String getTextPrimary() {
        return textPrimary;
    }

    public DrawerItem setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(DrawerItem item, int position);
    }
}
