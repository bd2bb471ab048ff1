package app.dragdrop;

import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * A node figure that holds alternative figures and shows one of them, its source, in its own
 * box. getChildCount and getChildAt count these figures; the label decorations that Figure's
 * copying and saving go through are kept apart, so they work as for any figure. A copy copies
 * the figures too; saving writes the label decorations and the box only.
 */
public class ItemGroup extends Figure {
    private final ArrayList figures = new ArrayList();
    private Figure source;

    public ItemGroup() {
    }

    public ItemGroup(Figure other) {
        super(other);
        if (other instanceof ItemGroup) {
            ItemGroup group = (ItemGroup) other;
            for (int i = 0; i < group.getChildCount(); i++) {
                Figure copy = group.getChildAt(i).createCopy();
                figures.add(copy);
                if (group.getChildAt(i) == group.source) {
                    source = copy;
                }
            }
        }
    }

    public Figure createCopy(Figure f) {
        return new ItemGroup(f);
    }

    /**
     * Adds an alternative; the first one added becomes the source.
     */
    public void addFigure(Figure figure) {
        figures.add(figure);
        if (source == null) {
            setSource(figure);
        }
    }

    public Figure getSource() {
        return source;
    }

    /**
     * Shows the figure, which takes this figure's box.
     */
    public void setSource(Figure figure) {
        source = figure;
        onBoundsChanged();
    }

    public int getChildCount() {
        return figures.size();
    }

    public Figure getChildAt(int i) {
        return (Figure) figures.get(i);
    }

    protected void onBoundsChanged() {
        super.onBoundsChanged();
        if (source != null) {
            source.setBounds(getLeft(), getTop(), getWidth(), getHeight());
        }
    }

    protected void paintContent(Graphics2D gfx) {
        if (source != null) {
            source.paintSafely(gfx);
        }
    }
}
