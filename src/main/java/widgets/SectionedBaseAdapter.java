/*
 * Flattens sections into one list in which each section gives one header row followed by its item
 * rows. Every position-based adapter call goes through locate, which walks the sections from the
 * first and subtracts each one's row count until the position falls inside a section. A header
 * reports -1 as its position in the section, so getItem returns null for it, getItemId returns 0
 * and getView asks for a header view. Counts come from the subclass on every call and nothing is
 * cached.
 */
package widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections: each section is one header row followed by its item rows.
 * Subclasses describe the sections; this class maps list positions onto them.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter
{
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount()
    {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++)
        {
            // The +1 is the header row, so sections of 3 and 0 items give 4 + 1 = 5 rows, and an
            // empty section still shows its header.
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        int[] row = locate(position);
        return row[1] < 0 ? null : getItem(row[0], row[1]);
    }

    @Override
    public long getItemId(int position)
    {
        int[] row = locate(position);
        return row[1] < 0 ? 0 : getItemId(row[0], row[1]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int[] row = locate(position);
        if (row[1] < 0)
        {
            return getSectionHeaderView(row[0], convertView, parent);
        }
        return getItemView(row[0], row[1], convertView, parent);
    }

    @Override
    public int getItemViewType(int position)
    {
        return locate(position)[1] < 0 ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    /**
     * Returns the section of a list position and the position within it, -1 for its header.
     */
    private int[] locate(int position)
    {
        int rest = position;
        for (int section = 0; section < getSectionCount(); section++)
        {
            // With sections of 2 and 3 items, position 4 skips section 0's 3 rows, leaving 1,
            // which falls inside section 1's 4 rows and gives {1, 0}; position 3 gives {1, -1},
            // that section's header.
            int rows = getCountForSection(section) + 1;
            if (rest < rows)
            {
                return new int[] { section, rest - 1 };
            }
            rest -= rows;
        }
        // Reached for a position at or past getCount.
        throw new IndexOutOfBoundsException("No row at position " + position);
    }
}
