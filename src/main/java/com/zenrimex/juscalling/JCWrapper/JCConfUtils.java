package com.zenrimex.juscalling.JCWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout helpers for the conference screen.
 */
public class JCConfUtils {

    public static class SubViewRect {
        public int x;
        public int y;
        public int width;
        public int height;

        public SubViewRect(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Places count equal tiles in a grid inside width x height, row by row: the grid has
     * ceil(sqrt(count)) columns and as many rows as the tiles need, so no two tiles overlap.
     */
    public static List<SubViewRect> caclSubViewRect(int width, int height, int count) {
        List<SubViewRect> rects = new ArrayList<>();
        // Zero or negative count gives an empty list, which also keeps the divisions below away
        // from zero.
        if (count <= 0) {
            return rects;
        }
        // Example: count 5 in 300 x 200 gives 3 columns and 2 rows, so tiles are 100 x 100 and
        // tile 3 sits at (0, 100).
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + columns - 1) / columns;
        // Integer division: a width of 301 over 3 columns gives tiles of 100, leaving 1 pixel
        // unused on the right.
        int tileWidth = width / columns;
        int tileHeight = height / rows;
        for (int i = 0; i < count; i++) {
            rects.add(new SubViewRect((i % columns) * tileWidth, (i / columns) * tileHeight, tileWidth, tileHeight));
        }
        return rects;
    }
}
