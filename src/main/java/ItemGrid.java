/*
 * Draws and drives a scrollable grid of text items on a MIDP canvas, with an optional title, a
 * bordered frame and a cursor box. Item i sits at row i / columns and column i % columns, and
 * paint shows the rows from scrollRow for the next `rows` rows, shifted up by scrollOffset while
 * animate scrolls it smoothly. handleKey moves the cursor with wrap-around and adjusts scrollRow,
 * and a fire key reports the selected index to a static listener shared by all grids. Only the
 * grid last passed to makeCurrent draws its cursor and description, and the corner images are
 * loaded once and shared by every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemGrid {

    public String title = null;

    /**
     * Parallel arrays: descriptions[i] is the hint shown above the cell while the cursor rests on
     * items[i].
     */
    public String[] items, descriptions;
    public boolean framed = true;
    public int originX, originY;
    /**
     * Pixel size of one cell; configure sets 53 by 23, and the constructor then replaces the width
     * with its argument.
     */
    public int cellWidth, cellHeight;
    public boolean enabled, selectable;
    /**
     * Index of the first visible row, not of an item.
     */
    int scrollRow;
    /**
     * rows is the number of visible rows, while rowCount below is the number of rows all items
     * need.
     */
    public int rows, columns;
    private int hintOffsetX;
    public int padding;
    /**
     * Item index of the cursor, counted row by row, so row r and column c give r * columns + c.
     */
    int cursor = -1;
    int rowCount;
    static Image cursorImage;
    public boolean focused, animating;
    /**
     * Pixel amount the visible rows are shifted upward during an animated scroll, between 0 and
     * cellHeight.
     */
    int scrollOffset;
    /**
     * Static, so setListener on any grid replaces the listener for every grid.
     */
    public static GridListener listener;
    /**
     * Number of live items; after removeItem it is smaller than items.length.
     */
    public int itemCount;
    int offsetCarry;
    int tick;
    public boolean animated = false;
    /**
     * The single grid allowed to draw its cursor, set by makeCurrent.
     */
    static ItemGrid current;
    public byte alignment;
    public static final byte ALIGN_LEFT = 0;
    public static final byte ALIGN_CENTER = 1;

    int spacing = 0;

    public static Image[] cornerImages;

    public ItemGrid(String title, String[] items, int _originX, int _originY, int rows, int cols, int cellWidth) {
        this.focused = true;
        this.title = title;
        this.items = items;
        int itemCount = 0;
        if (this.items == null) {
            itemCount = 0;
        } else {
            itemCount = this.items.length;
        }
        // configure writes cellWidth = 53, so the width argument must be assigned after this call
        // to take effect.
        this.configure(itemCount, _originX, _originY, rows, cols);
        this.cellWidth = cellWidth;
        reset();
        makeCurrent();
    }

    private void configure(int itemCount, int _originX, int _originY, int rows, int cols) {
        this.originX = _originX;
        this.originY = _originY;
        this.rows = rows;
        this.columns = cols;
        this.cellWidth = 53;
        this.cellHeight = 23;
        this.enabled = true;
        // The four frame corners are cut from one resource image on first use and kept for all
        // later grids.
        if (cornerImages == null) {
            cornerImages = Util.splitImage(Util.resources.getImage("/l.i"), 0, 5, 5);
        }
        this.itemCount = itemCount;
        // Ceiling division: 7 items in 3 columns gives 2, and 2 * 3 < 7 raises it to 3. columns
        // must be nonzero or this divides by zero.
        rowCount = this.itemCount / this.columns;
        if (rowCount * this.columns < this.itemCount) {
            rowCount++;
        }
    }

    public void reset() {
        scrollRow = 0;
        cursor = 0;
    }

    /**
     * Event 0 is sent by handleKey for a fire press; nothing is sent while no listener is set.
     */
    protected final void fireCellEvent(int event, int index) {
        if (listener != null) {
            listener.onGridEvent(this, event, index);
        }
    }

    public void setListener(GridListener _listener) {
        listener = _listener;
    }

    public void makeCurrent() {
        current = this;
    }

    public void paint(Graphics g) {
        // Advances 70 per paint and drops back to 0 once past 10000.
        tick += 70;
        if (tick > 10000) {
            tick = 0;
        }
        int titleSpace = 0;
        if (this.title == null) {
            titleSpace = 0;
        } else {
            titleSpace = 25;
        }
        int padding = 0;
        if (this.framed) {
            padding = 8;
            // An empty grid uses 6 px of bottom padding instead of 8.
            if (this.rows == 0 || this.columns == 0 || this.items == null) {
                padding = 6;
            }
            g.setColor(0xAA0000);
            // The frame is a red fill with a black outline and yellow and orange rectangles inset
            // by 1 and 2 px; its height is cellHeight * rows + padding + titleSpace, so 2 rows
            // with a title give 46 + 8 + 25 = 79.
            g.fillRect(this.originX, this.originY - 1, this.cellWidth * this.columns + 8, this.cellHeight * this.rows + padding + titleSpace);

            g.setColor(0);
            g.drawRect(this.originX, this.originY - 1, this.cellWidth * this.columns + 8, this.cellHeight * this.rows + padding + titleSpace);

            g.setColor(0xffff00);
            g.drawRect(this.originX + 1, this.originY, this.cellWidth * this.columns + 6, this.cellHeight * this.rows + padding + titleSpace - 2);

            g.setColor(0xde8d00);
            g.drawRect(this.originX + 2, this.originY + 1, this.cellWidth * this.columns + 4, this.cellHeight * this.rows + padding + titleSpace - 4);

            Util.drawImage(g, cornerImages[0], this.originX + 2, this.originY + 1);
            Util.drawImage(g, cornerImages[1], this.originX + this.cellWidth * this.columns + 2, this.originY + 1);
            Util.drawImage(g, cornerImages[2], this.originX + 2, this.originY + this.cellHeight * this.rows + padding + titleSpace - 7);
            Util.drawImage(g, cornerImages[3], this.originX + this.cellWidth * this.columns + 2, this.originY + this.cellHeight * this.rows + padding + titleSpace - 7);
        }

        if (title != null) {
            g.setColor(Util.textColor);
            Util.drawText(g, title, this.originX + 6, this.originY + 3, 0, 0xffff00);
        }
        int padding2 = 0;
        // Only the visible window of rows is walked; cells whose index reaches itemCount are left
        // empty.
        for (int row = this.scrollRow; row < this.scrollRow + this.rows; row++) {
            for (int col = 0; col < this.columns; col++) {
                int x = this.originX + this.cellWidth * col + padding2;
                int y = this.originY + this.cellHeight * (row - this.scrollRow) + padding2;
                if (this.items != null) {
                    int alignOffset = 0;
                    // shadow pass
                    g.setColor(0x790000);
                    // Centring uses the whole grid width, not the cell: one 53 px column and a 33
                    // px wide label give (53 - 33) / 2 - 5 = 5.
                    if (alignment == ALIGN_CENTER && row * this.columns + col < this.itemCount) {
                        alignOffset = (this.cellWidth * this.columns - Util.textWidth(this.items[row * this.columns + col])) / 2 - 5;
                    }
                    if (row * this.columns + col < this.itemCount) {
                        // The dark copy is drawn 1 px right and 1 px lower than the yellow text
                        // that follows, giving a drop shadow.
                        g.drawString(this.items[row * this.columns + col], x + padding2 + this.padding + 9 + alignOffset + 1, y + titleSpace - this.scrollOffset + 6, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(0xffff00);
                    if (alignment == ALIGN_CENTER && row * this.columns + col < this.itemCount) {
                        alignOffset = (this.cellWidth * this.columns - Util.textWidth(this.items[row * this.columns + col])) / 2 - 5;
                    }
                    if (row * this.columns + col < this.itemCount) {
                        g.drawString(this.items[row * this.columns + col], x + padding2 + this.padding + 9 + alignOffset, y + titleSpace - this.scrollOffset + 5, Graphics.TOP | Graphics.LEFT);
                    }

                }
                // The box is drawn in the colour left set by the text pass, yellow when items
                // exist.
                if (current == this && this.cursor == row * this.columns + col && this.focused) {
                    g.drawRect(x + padding2 + this.padding + 6, y + titleSpace - this.scrollOffset + 4, this.cellWidth - 4, this.cellHeight - 2);
                    if (descriptions != null) {
                        // The hint is placed 16 px above the cell's title-adjusted top.
                        Util.drawText(g, descriptions[row * this.columns + col], x + hintOffsetX + this.padding, y + titleSpace - 16, 0, Util.textColor);
                    }
                }
            }
        }
    }

    public int getSelectedIndex() {
        // A cursor at or beyond itemCount, or an empty grid, yields -1.
        if (itemCount > 0 && cursor < itemCount) {
            return cursor;
        }
        return -1;
    }

    public void handleKey(int key) {
        // When the Util flag is set, negative device key codes are turned positive before
        // matching.
        if (Util.absoluteKeys) {
            key = Math.abs(key);
        }
        if (this.focused) {
            // Selection is reported before the movement switch, so one key can both fire and move.
            if (Util.isFireKey(key)) {
                if (getSelectedIndex() >= 0 && getSelectedIndex() < itemCount) {
                    fireCellEvent(0, getSelectedIndex());
                }
            }

            // Each direction accepts a keypad digit code (52, 54, 56, 50 for 4, 6, 8, 2), a
            // negative device code, and the Canvas game action value (LEFT 2, RIGHT 5, DOWN 6, UP
            // 1).
            switch (key) {
                // left
                case 52:
                case -3:
                case 2:
                    // Left and right only act with more than one column.
                    if (this.columns > 1) {
                        if (this.cursor >= 1) {
                            this.cursor--;
                        } else {
                            this.cursor = this.itemCount - 1;
                            // Wrapping to the last item also scrolls to the final page: 10 items
                            // in 3 columns give rowCount 4, and with 2 visible rows scrollRow
                            // becomes 2.
                            this.scrollRow = Math.max(0, this.rowCount - this.rows);
                        }
                    }
                    break;
                // right
                case 54:
                case -4:
                case 5:
                    if (this.columns > 1) {
                        // Moving right from the last item wraps to the first item.
                        if (this.cursor < this.itemCount - 1) {
                            this.cursor++;
                        } else {
                            this.cursor = 0;
                            this.scrollRow = 0;
                        }
                    }
                    break;
                // down
                case 56:
                case -2:
                case 6:
                    if (this.rowCount > 1) {
                        // Scrolls one row when more rows lie below the window and cursor minus
                        // scrollRow has reached half the visible rows.
                        if (this.rowCount - this.scrollRow > this.rows && this.cursor - this.scrollRow >= this.rows / 2) {
                            this.scrollRow++;
                        }
                        // Moves one row down, or wraps to item 0 at the top when the next row
                        // holds no item in that position.
                        if (this.cursor + this.columns < this.itemCount) {
                            this.cursor += this.columns;
                        } else {
                            this.cursor = 0;
                            this.scrollRow = 0;
                        }
                    }
                    break;
                // up
                case 50:
                case -1:
                case 1:
                    if (this.rowCount > 1) {
                        // Scrolls up one row when not at the top and cursor minus scrollRow is at
                        // most half the visible rows.
                        if (this.scrollRow > 0 && this.cursor - this.scrollRow <= this.rows / 2) {
                            this.scrollRow--;
                        }
                        if (this.cursor >= this.columns) {
                            this.cursor -= this.columns;
                        } else {
                            // Wrapping jumps to the first item of the last row: 10 items in 3
                            // columns give (4 - 1) * 3 = 9, and the window scrolls to show that
                            // row.
                            this.cursor = (this.rowCount - 1) * this.columns;
                            if (this.rows > this.rowCount) {
                                this.scrollRow = 0;
                            } else {
                                this.scrollRow = this.rowCount - this.rows;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void removeItem(int index) {
        // Shifts later items left by one; the last slot keeps its old reference because the array
        // is not shrunk.
        for (int i = index; i < itemCount - 1; i++) {
            items[i] = items[i + 1];
        }
        itemCount--;
        rowCount = itemCount / columns;
        if (rowCount * columns < itemCount) {
            rowCount++;
        }
        // The visible window shrinks when fewer rows remain than it shows.
        if (rows > rowCount) {
            rows = rowCount;
            if (cursor >= rowCount) {
                cursor--;
            }
        }

        // If the window now runs past the last row, it moves back one row and the cursor follows.
        if (rowCount - scrollRow < rows && scrollRow > 0) {
            scrollRow--;
            cursor--;
        }
    }

    public void animate() {
        if (this.animating) {
            // Only scrolls while rows remain below the window.
            if (this.scrollRow < this.rowCount - this.rows) {
                this.scrollOffset += 3;
                // At 3 px per call the offset passes 23 on the eighth call, then it resets and the
                // next row becomes the top.
                if (this.scrollOffset >= this.cellHeight) {
                    this.scrollOffset = 0;
                    this.scrollRow++;
                    this.offsetCarry = 0;
                }
            }
        }
    }

    public void centerHorizontally() {
        // A 240 px wide screen and one 53 px column give width 61 and originX (240 - 61) / 2 = 89.
        this.originX = (iApp.screenWidth - this.getWidth()) / 2;
    }

    public void centerVertically() {
        this.originY = (iApp.screenHeight - this.getHeight()) / 2;
    }

    public int getWidth() {
        return this.cellWidth * this.columns + 8;
    }

    public int getHeight() {
        int padding = 0;
        if (title != null) {
            // The title adds paint()'s 25 px title space. With no title, 2 rows of height 23 give 62.
            padding = 25;
        }

        return this.cellHeight * this.rows + padding + 16;
    }
}
