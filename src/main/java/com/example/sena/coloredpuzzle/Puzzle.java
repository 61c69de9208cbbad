/*
 * Turns the current image into a drag-and-drop puzzle on a square grid with _countOfChunk cells
 * per side. CreatePuzzleShapes carves the grid into random edge-connected groups of cells.
 * splitImage and GetChunkBitmaps cut the scaled image into cell bitmaps and record each group's
 * (bitmap, cell tag) pairs. ComposePuzzle puts one draggable view per group into the LinearLayout
 * and a colour-coded target table into the FrameLayout. On a drop, CheckedPuzzleLocated maps the
 * drop point to grid cells, requires every cell of the group to be found near it, then paints
 * those bitmaps into the table and updates score, sounds and, after the last group, saved
 * progress. ComposePuzzle must run before any drop is checked.
 */
package com.example.sena.coloredpuzzle;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.luolc.emojirain.EmojiRainLayout;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

public class Puzzle implements View.OnTouchListener {

    /**
     * One entry per group built by splitImage: the key lists each cell's bitmap with its tag x *
     * _countOfChunk + y, and the value is the view made for that group, whose id is the group id
     * used to match a dropped view.
     */
    ArrayList<AbstractMap.SimpleEntry<ArrayList<AbstractMap.SimpleEntry<Bitmap, Integer>>, ImageView>> puzzleShapesWithBitmaps = new ArrayList<>();
    ArrayList<ImageView> puzzlePieceImageViews = new ArrayList<>();

    /**
     * Raised by one per correctly placed group; when it equals pieces.size() the puzzle counts as
     * complete. init does not reset it.
     */
    int matchedPuzzlePieceCount =0;

    TableLayout tableLayout;
    /**
     * Shuffled palette filled once in the constructor; getColorByShapes polls one colour for each
     * group the first time that group is seen.
     */
    Queue<Integer> colorRgb = null;

    /**
     * Pixel size of one grid cell, set by GetChunkBitmaps and zero until that has run; every
     * drawing and drop calculation multiplies or divides by these.
     */
    int chunkHeight;
    int chunkWidth;

    Random random;
    int mainImageSizeX, mainImageSizeY;
    int previousColor;

    /**
     * Group currently being grown by CreatePuzzleShapes; IsPointUsed counts its cells as taken,
     * and it is replaced with a new list after each start cell.
     */
    PointArrayList smallPiece = new PointArrayList();
    /**
     * Finished groups of two or more cells; CreatePuzzleShapes returns this same list, so
     * shuffling it in ComposePuzzle reorders this field too.
     */
    ArrayList<PointArrayList> pieces = new ArrayList<>();
    Context _context = null;

    // Diğer sınıflar
    SingleMediaPlayer singleMediaPlayer;
    private LevelDeterminer levelDeterminer;
    private ImageLoader imageLoader;
    private ScoreDeterminer scoreDeterminer;

    /**
     * Cells per side of the square grid, which therefore has _countOfChunk * _countOfChunk cells.
     */
    int _countOfChunk;
    Resources _resources;
    private FrameLayout _frameLayout;
    private LinearLayout _linerLayout;
    private EmojiRainLayout _emojiRainLayout;

    /**
     * Stores the views and helpers, takes a shuffled palette and calls init; the context must be
     * an Activity because init casts it to read the window manager.
     */
    public Puzzle(Context context, Resources resources, FrameLayout mainContainer,
                  LinearLayout puzzlePieceContainer, int countOfChunk,
                  LevelDeterminer _levelDeterminer, ScoreDeterminer _scoreDeterminer,
                  EmojiRainLayout emojiRainLayout) {
        this._context = context;
        _countOfChunk = countOfChunk;
        _resources = resources;
        _frameLayout = mainContainer;
        _linerLayout = puzzlePieceContainer;
        _emojiRainLayout = emojiRainLayout;

        colorRgb = GetColorBox();

        levelDeterminer = _levelDeterminer;
        imageLoader = new ImageLoader(_resources, _context);
        scoreDeterminer = _scoreDeterminer;

        init();
    }

    /**
     * Reads the main image size, creates the random source and media player and empties the group
     * and view lists, so a following ComposePuzzle starts with no groups; matchedPuzzlePieceCount,
     * colorRgb and previousColor keep their values.
     */
    public void init() {
        Point p = ImageExtension.GetImageSize(((Activity) _context).getWindowManager());
        mainImageSizeX = p.x;
        mainImageSizeY = p.y;

        random = new Random();

        singleMediaPlayer = SingleMediaPlayer.GetInstance();
        singleMediaPlayer.InitializeMediaPlayer(_context);

        puzzleShapesWithBitmaps = new ArrayList<>();
        puzzlePieceImageViews = new ArrayList<>();

        smallPiece = new PointArrayList();
        pieces = new ArrayList<>();
    }

    /**
     * Builds the whole board in a fixed order, because splitImage sets chunkWidth, chunkHeight and
     * the match data that the piece views, the table and later drops rely on.
     */
    public void ComposePuzzle() {
        // Clears the piece tray so views from an earlier puzzle do not stay beside the new ones.
        this._linerLayout.removeAllViews();

        Bitmap bMap = BitmapFactory.decodeResource(_resources, imageLoader.GetLastImageId());
        // Scaling to exactly mainImageSizeX by mainImageSizeY lets the cell grid cover the image;
        // GetChunkBitmaps divides these same sizes by the grid size.
        Bitmap mainBitmap = Bitmap.createScaledBitmap(bMap, mainImageSizeX, mainImageSizeY, true);

        // CreatePuzzleShapes returns the pieces field itself and MixArray shuffles it in place, so
        // the tray order is random.
        ArrayList<PointArrayList> puzzleShapes = CreatePuzzleShapes();
        puzzleShapes = MixArray(puzzleShapes);

        splitImage(mainBitmap, puzzleShapes, _countOfChunk * _countOfChunk);

        Queue<PointArrayList> queue = Queue(puzzleShapes);

        // Each pass polls one group, so every group is taken once; single-cell groups are moved to
        // the back while any larger group remains, which puts larger groups first in the tray.
        for (int i = 0; i < puzzleShapes.size(); i++) {
            while (queue.peek().size() == 1 && MoreThen1PieceInQueue(queue)) {
                PointArrayList list1 = queue.poll();
                queue.add(list1);
            }

            PointArrayList list = queue.poll();
            // The tray view is cropped to the group's bounding box, unlike the splitImage views,
            // which are drawn in full grid coordinates.
            ImageView image = CreateSinglePuzzlePiece(mainBitmap, list, _countOfChunk * _countOfChunk);

            LocatePuzzlePieces(this._linerLayout, image, list);
        }

        // The target table is built last, and its colours are drawn from colorRgb in the shuffled
        // group order.
        CreateTablesLayout(puzzleShapes, this._frameLayout);
    }

    /**
     * Shuffles the list in place with a time-seeded Random and returns the same list object.
     */
    private ArrayList<PointArrayList> MixArray(ArrayList<PointArrayList> puzzleShapes) {
        long seed = System.nanoTime();
        Collections.shuffle(puzzleShapes, new Random(seed));

        return puzzleShapes;
    }

    /**
     * Starts a system drag for a touch on a piece, passing the piece view as local state with an
     * empty plain-text clip; returning true consumes the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ClipData data = ClipData.newPlainText("", "");
        DragShadowBuilderEx shadowBuilder = new DragShadowBuilderEx(view);
        view.startDrag(data, shadowBuilder, view, 0);
        return true;
    }

    /**
     * Builds the target grid as a TableLayout with one row per y and, in each row, one cell for
     * each x that belongs to a group, coloured by that group, then adds it to the frame. Cell tags
     * use _countOfChunk * x + y, the same index as the chunk bitmaps, so
     * ReplaceTableLayoutImageView can find cells by tag.
     */
    private TableLayout CreateTablesLayout(ArrayList<PointArrayList> shapes, FrameLayout frame) {
        tableLayout = new TableLayout(_context);
        tableLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Cache of group to colour, compared by identity; an entry is appended on every lookup,
        // and getColorByShapes returns the first match, so each group keeps the colour it got
        // first.
        ArrayList<Map.Entry<ArrayList<Point>, Integer>> arr = new ArrayList<Map.Entry<ArrayList<Point>, Integer>>();

        for (int y = 0; y < _countOfChunk; y++) {
            TableRow row = new TableRow(_context);
            row.setLayoutParams(new TableLayout.LayoutParams(chunkWidth, chunkHeight));

            for (int x = 0; x < _countOfChunk; x++) {

                // All groups are visited for every cell; at the very first cell (0,0) this polls
                // one colour per group in list order, and later cells only hit the cache.
                for (ArrayList<Point> puzzlePieces : shapes) {
                    int color = getColorByShapes(arr, puzzlePieces);
                    arr.add(new AbstractMap.SimpleEntry<>(puzzlePieces, color));

                    // A cell belongs to at most one group, so at most one ImageView is added per
                    // (x, y), and cells go into the row in x order.
                    for (Point point : puzzlePieces) {
                        if (point.x == x && point.y == y) {
                            ImageView image = new ImageView(_context);
                            image.setLayoutParams(new TableRow.LayoutParams(chunkWidth, chunkHeight));
                            // With _countOfChunk 4, the cell at x 2, y 1 gets tag 9, matching
                            // chunk index 9 in GetChunkBitmaps.
                            image.setTag(_countOfChunk * x + y);
                            image.setBackgroundResource(R.drawable.border);
                            image.setBackgroundColor(color);

                            row.addView(image);
                            break;
                        }
                    }
                }
            }
            tableLayout.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The table sits at the right edge, vertically centred and 50 pixels in, and is sized to
        // the scaled image so its cells line up with chunkWidth and chunkHeight.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.rightMargin = 50;
        layoutParams.width = mainImageSizeX;
        layoutParams.height = mainImageSizeY;

        tableLayout.setBackgroundResource(R.drawable.background_with_shadow);
        frame.addView(tableLayout, layoutParams);

        return tableLayout;
    }

    /**
     * Returns the colour already given to this group, found by reference equality, or else takes
     * the next palette colour.
     */
    private int getColorByShapes(ArrayList<Map.Entry<ArrayList<Point>, Integer>> arr, ArrayList<Point> piece) {
        for (Map.Entry<ArrayList<Point>, Integer> item : arr) {
            if (item.getKey() == piece) {
                return item.getValue();
            }
        }

        int currentColor = colorRgb.peek();
        int color;

        // Colors are compared as packed ints. When the next one is within 80000 of the previous,
        // the fixed offset 454521 is added to it, and the sum is kept opaque. previousColor keeps
        // the unshifted value, and 0 means no color has been taken yet.
        if (previousColor != 0 && Math.abs(colorRgb.peek() - previousColor) < 80000) {
            // Example: after #FF0000, the palette value #FE8900 differs by 30464 as a packed int,
            // below 80000, so it is shifted, while previousColor records the unshifted #FE8900.
            previousColor = currentColor;
            color = (colorRgb.poll() + 454521) | Color.BLACK;
        } else {
            previousColor = colorRgb.peek();
            color = colorRgb.poll();
        }

        return color;
    }

    /**
     * Returns the fixed palette of 62 opaque colours in a time-seeded random order as a FIFO
     * queue; each poll removes one entry.
     */
    private Queue<Integer> GetColorBox() {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(Color.parseColor("#0000FF"));
        colors.add(Color.parseColor("#FF0000"));
        colors.add(Color.parseColor("#01FFFE"));
        colors.add(Color.parseColor("#FFA6FE"));
        colors.add(Color.parseColor("#FFDB66"));
        colors.add(Color.parseColor("#006401"));
        colors.add(Color.parseColor("#010067"));
        colors.add(Color.parseColor("#95003A"));
        colors.add(Color.parseColor("#007DB5"));
        colors.add(Color.parseColor("#FF00F6"));
        colors.add(Color.parseColor("#FFEEE8"));
        colors.add(Color.parseColor("#774D00"));
        colors.add(Color.parseColor("#90FB92"));
        colors.add(Color.parseColor("#0076FF"));
        colors.add(Color.parseColor("#D5FF00"));
        colors.add(Color.parseColor("#FF937E"));
        colors.add(Color.parseColor("#6A826C"));
        colors.add(Color.parseColor("#FF029D"));
        colors.add(Color.parseColor("#FE8900"));
        colors.add(Color.parseColor("#7A4782"));
        colors.add(Color.parseColor("#7E2DD2"));
        colors.add(Color.parseColor("#85A900"));
        colors.add(Color.parseColor("#FF0056"));
        colors.add(Color.parseColor("#A42400"));
        colors.add(Color.parseColor("#00AE7E"));
        colors.add(Color.parseColor("#683D3B"));
        colors.add(Color.parseColor("#BDC6FF"));
        colors.add(Color.parseColor("#263400"));
        colors.add(Color.parseColor("#BDD393"));
        colors.add(Color.parseColor("#00B917"));
        colors.add(Color.parseColor("#9E008E"));
        colors.add(Color.parseColor("#001544"));
        colors.add(Color.parseColor("#C28C9F"));
        colors.add(Color.parseColor("#FF74A3"));
        colors.add(Color.parseColor("#01D0FF"));
        colors.add(Color.parseColor("#004754"));
        colors.add(Color.parseColor("#E56FFE"));
        colors.add(Color.parseColor("#788231"));
        colors.add(Color.parseColor("#0E4CA1"));
        colors.add(Color.parseColor("#91D0CB"));
        colors.add(Color.parseColor("#BE9970"));
        colors.add(Color.parseColor("#968AE8"));
        colors.add(Color.parseColor("#BB8800"));
        colors.add(Color.parseColor("#43002C"));
        colors.add(Color.parseColor("#DEFF74"));
        colors.add(Color.parseColor("#00FFC6"));
        colors.add(Color.parseColor("#FFE502"));
        colors.add(Color.parseColor("#620E00"));
        colors.add(Color.parseColor("#008F9C"));
        colors.add(Color.parseColor("#98FF52"));
        colors.add(Color.parseColor("#7544B1"));
        colors.add(Color.parseColor("#B500FF"));
        colors.add(Color.parseColor("#00FF78"));
        colors.add(Color.parseColor("#FF6E41"));
        colors.add(Color.parseColor("#005F39"));
        colors.add(Color.parseColor("#6B6882"));
        colors.add(Color.parseColor("#5FAD4E"));
        colors.add(Color.parseColor("#A75740"));
        colors.add(Color.parseColor("#A5FFD2"));
        colors.add(Color.parseColor("#FFB167"));
        colors.add(Color.parseColor("#009BFF"));
        colors.add(Color.parseColor("#E85EBE"));

        long seed = System.nanoTime();
        Collections.shuffle(colors, new Random(seed));

        Queue<Integer> myQ = new LinkedList<>();
        for (Integer item : colors) {
            myQ.add(item);
        }

        return myQ;
    }

    /**
     * Partitions the grid into groups by visiting cells in index order x * _countOfChunk + y; each
     * unused cell starts a random walk that adds unused edge neighbours of the last added cell. A
     * group grows to at most maxChunkCount + 1 cells, that is 4 or 5, since size is checked before
     * each addition. A lone cell is merged into an adjacent finished group, and a group whose size
     * and coordinate sums match an existing one is extended.
     */
    public ArrayList<PointArrayList> CreatePuzzleShapes() {
        ArrayList<Point> dummyPoints = GetDummyPoints();
        // nextInt(2) yields 0 or 1, so maxChunkCount is 3 or 4 and stays fixed for the whole call.
        int maxChunkCount = random.nextInt(2) + 3;
        // index steps: +-1 changes y, +-_countOfChunk changes x
        int[] directions = new int[4];
        directions[0] = 1;
        directions[1] = -1;
        directions[2] = _countOfChunk;
        directions[3] = -_countOfChunk;
        Integer randomDirection;
        int currentDirection;
        int lastItemXAxis, lastItemYAxis;
        Point originPoint;
        int id = 0;

        for (int item = 0; item < _countOfChunk * _countOfChunk; item++) {
            // id is raised before the skip, so a group started at index item gets id item + 1, and
            // ids are unique within one call.
            id++;
            if (IsPointUsed(dummyPoints.get(item)))
                continue;

            originPoint = dummyPoints.get(item);
            smallPiece.add(originPoint);

            // The walk always continues from the most recently added cell, not from any other cell
            // of the group.
            int lastAddedItemIndex = item;
            ArrayList<Integer> controlledDirection = new ArrayList<Integer>();

            while (smallPiece.size() <= maxChunkCount) {
                // controlledDirection holds the steps tried since the last successful addition;
                // once all four have failed, the group stops growing.
                if (EveryDirectionChecked(controlledDirection)) {
                    break;
                }

                randomDirection = random.nextInt(4);
                currentDirection = directions[randomDirection];
                // The step is recorded before any check, so a rejected step still counts as tried.
                controlledDirection.add(currentDirection);

                lastItemXAxis = dummyPoints.get(lastAddedItemIndex).x;
                lastItemYAxis = dummyPoints.get(lastAddedItemIndex).y;

                // Stepping -1 from y 0 would land on the last row of the previous column;
                // IsItProperPoint also rejects such wraps.
                if (lastItemYAxis == 0 && currentDirection == -1)
                    continue;

                int addedIndex = lastAddedItemIndex + currentDirection;

                if (addedIndex >= 0 && addedIndex < _countOfChunk * _countOfChunk) {
                    // Grid neighbours differ by one in exactly one coordinate.
                    if (IsItProperPoint(dummyPoints, lastAddedItemIndex, addedIndex)) {

                        if (!IsPointUsed(dummyPoints.get(addedIndex))) {
                            smallPiece.add(dummyPoints.get(addedIndex));
                            lastAddedItemIndex = addedIndex;
                            controlledDirection.clear();
                        }
                    }
                }
            }

            // A single cell is not kept as its own group: it is added to the first finished group
            // sharing an edge with it, and since smallPiece stays at size 1, it is not appended
            // below.
            if (smallPiece.size() == 1) {
                PointArrayList list = getClosedPuzzlePieceToConnect(smallPiece.get(0), pieces);
                list.add(smallPiece.get(0));
            }

            // When this group has the same signature as a finished one, cells are added one at a
            // time until it differs; candidates need x and y of at least 1. count limits the
            // passes to _countOfChunk * _countOfChunk, and the right, left and up additions reset
            // it.
            if (IsPuzzlePieceUsed()) {
                int count = 0;
                while (IsPuzzlePieceUsed() && count < _countOfChunk * _countOfChunk) {
                    count++;
                    // For each cell in sorted order, the right, left, down and up neighbours are
                    // tried, and the first acceptable one is added before the signature is checked
                    // again.
                    for (Point smallpoint : smallPiece) {
                        Point p = new Point();
                        p.x = smallpoint.x + 1;
                        p.y = smallpoint.y;

                        if (p.x > 0 && p.y > 0 && p.x < _countOfChunk && p.y <= _countOfChunk && !IsPointUsed(p)) {
                            smallPiece.add(p);
                            count = 0;
                            break;
                        }

                        p = new Point();
                        p.x = smallpoint.x - 1;
                        p.y = smallpoint.y;

                        if (p.x > 0 && p.y > 0 && p.x < _countOfChunk && p.y <= _countOfChunk && !IsPointUsed(p)) {
                            smallPiece.add(p);
                            count = 0;
                            break;
                        }

                        p = new Point();
                        p.x = smallpoint.x;
                        p.y = smallpoint.y + 1;

                        if (p.x > 0 && p.y > 0 && p.x < _countOfChunk && p.y < _countOfChunk && !IsPointUsed(p)) {
                            smallPiece.add(p);
                            break;
                        }

                        p = new Point();
                        p.x = smallpoint.x;
                        p.y = smallpoint.y - 1;

                        if (p.x > 0 && p.y > 0 && p.x < _countOfChunk && p.y < _countOfChunk && !IsPointUsed(p)) {
                            smallPiece.add(p);
                            count = 0;
                            break;
                        }
                    }
                }
            }

            // Only groups of two or more cells are stored; setId gives the id later copied to the
            // piece views.
            if (smallPiece.size() > 1) {
                smallPiece.setId(id);
                pieces.add(smallPiece);
            }

            smallPiece = new PointArrayList();
        }

        return pieces;
    }

    /**
     * Returns the first group, in pieces order, holding a cell one step left, right, up or down
     * from point, or null when none does.
     */
    private PointArrayList getClosedPuzzlePieceToConnect(Point point, ArrayList<PointArrayList> pieces) {
        for (PointArrayList list : pieces) {
            for (Point item : list) {
                if (Math.abs(item.x - point.x) == 1 && item.y == point.y) {
                    return list;
                } else if (Math.abs(item.y - point.y) == 1 && item.x == point.x) {
                    return list;
                }
            }
        }

        return null;
    }

    /**
     * The index of (x, y) in the returned list is x * _countOfChunk + y, because y varies fastest.
     */
    private ArrayList<Point> GetDummyPoints() {
        ArrayList<Point> points = new ArrayList<Point>();
        for (int x = 0; x < _countOfChunk; x++) {
            for (int y = 0; y < _countOfChunk; y++) {
                points.add(new Point(x, y));
            }
        }

        return points;
    }

    /**
     * A cell counts as used if it is in any finished group or in the group being grown.
     */
    private Boolean IsPointUsed(Point point) {
        for (ArrayList<Point> item : pieces) {
            for (Point p : item) {
                if (p.x == point.x && p.y == point.y)
                    return true;
            }
        }

        for (Point c : smallPiece) {
            if (c.x == point.x && c.y == point.y)
                return true;
        }

        return false;
    }

    /**
     * Compares the current group with each finished group of equal size by a signature: cells are
     * shifted so the minimum x and y are 0, then x and y are summed separately, and equal sums
     * count as the same shape. Example: (2,1),(2,2),(3,2) shifts to (0,0),(0,1),(1,1), with sums x
     * 1 and y 2. Sorting with PointComparator also reorders smallPiece and each compared group in
     * place.
     */
    private Boolean IsPuzzlePieceUsed() {
        Collections.sort(smallPiece, new PointComparator());

        Point minXY = GetMinXY(smallPiece);
        ArrayList<Point> shiftedSmallPiece = new ArrayList<Point>();

        for (int m = 0; m < smallPiece.size(); m++) {
            int x = smallPiece.get(m).x - minXY.x;
            int y = smallPiece.get(m).y - minXY.y;

            shiftedSmallPiece.add(new Point(x, y));
        }

        int countOfSmallPieceX = 0;
        for (Point point : shiftedSmallPiece) {
            countOfSmallPieceX += point.x;
        }
        int countOfSmallPieceY = 0;
        for (Point point : shiftedSmallPiece) {
            countOfSmallPieceY += point.y;
        }

        Boolean b = false;
        for (ArrayList<Point> item : pieces) {
            if (item.size() != smallPiece.size()) {
                continue;
            }

            Collections.sort(item, new PointComparator());
            ArrayList<Point> itemPoints = new ArrayList<Point>();
            Point minXYitem = GetMinXY(item);

            for (Point p : item) {
                int x = p.x - minXYitem.x;
                int y = p.y - minXYitem.y;

                itemPoints.add(new Point(x, y));
            }

            int countOfItemX = 0;
            for (Point point : itemPoints) {
                countOfItemX += point.x;
            }
            int countOfItemY = 0;
            for (Point point : itemPoints) {
                countOfItemY += point.y;
            }

            if (countOfItemX == countOfSmallPieceX && countOfItemY == countOfSmallPieceY) {
                b = true;
                break;
            }
        }

        return b;
    }

    /**
     * Linear search for a cell with exactly these coordinates.
     */
    private boolean IsPointMatched(ArrayList<Point> pointsxy, int x, int y) {
        for (Point p : pointsxy) {
            if (p.x == x && p.y == y) {
                return true;
            }
        }

        return false;
    }

    /**
     * Turns each tag back into grid coordinates with x = tag / _countOfChunk and y as the
     * remainder; with _countOfChunk 4, tag 9 gives (2, 1).
     */
    private ArrayList<Point> ConvertPieceTagToPoint(ArrayList<AbstractMap.SimpleEntry<Bitmap, Integer>> pieces) {
        ArrayList<Point> points = new ArrayList<>();
        for (AbstractMap.SimpleEntry<Bitmap, Integer> simpleEntry : pieces) {
            Point p = new Point();
            p.x = simpleEntry.getValue() / _countOfChunk;
            p.y = simpleEntry.getValue() - p.x * _countOfChunk;
            points.add(p);
        }

        return points;
    }

    /**
     * Applies the outcome of a drop. A success adds currentLevel * 10 to the score (level 3 adds
     * 30) and counts the group, and a failure raises failCount. When the count reaches the number
     * of groups, level, score and image progress are saved and the success sound and animation
     * run.
     */
    private void callPuzzleLocationResult(boolean result, ImageView view) {
        if (result) {
            ImageExtension.Destroy(view);

            singleMediaPlayer.PlayAsSecond(this._context, "Success");

            this.scoreDeterminer.currentScore += (this.levelDeterminer.currentLevel * 10);

            matchedPuzzlePieceCount++;

            // pieces.size() is the number of groups, so this fires on the placement that completes
            // the board.
            if (matchedPuzzlePieceCount == this.pieces.size()) {
                levelDeterminer.Save();
                scoreDeterminer.Save();
                imageLoader.Save();

                singleMediaPlayer.Meyve(this._resources, this._context);
                SuccessAnimation.Run(this._emojiRainLayout);
            }

        } else {
            levelDeterminer.failCount++;
            singleMediaPlayer.PlayAsSecond(this._context, "Fail");
        }
    }

    /**
     * Scans all children and keeps the last TableLayout found, returning null when the frame has
     * none.
     */
    private TableLayout GetTableLayout(FrameLayout layout) {
        TableLayout returnLayout = null;
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            final View v = layout.getChildAt(i);

            if (v instanceof TableLayout) {
                returnLayout = (TableLayout) v;
            }
        }

        return returnLayout;
    }

    /**
     * For each (bitmap, tag) pair of the placed group, searches every table cell and sets any cell
     * whose tag equals the pair's tag to show that bitmap in place of its colour. Every row child
     * is cast to ImageView, so the table must hold only ImageViews.
     */
    private void ReplaceTableLayoutImageView(TableLayout layout, AbstractMap.SimpleEntry<ArrayList<AbstractMap.SimpleEntry<Bitmap, Integer>>,
            ImageView> item) {
        int childCountOfTable = layout.getChildCount();
        ImageView imageView;
        TableRow row;
        Drawable ob;

        for (AbstractMap.SimpleEntry<Bitmap, Integer> simpleEntry : item.getKey()) {
            for (int j = 0; j < childCountOfTable; j++) {
                row = (TableRow) layout.getChildAt(j);
                int childCountOfTableRow = row.getChildCount();

                for (int k = 0; k < childCountOfTableRow; k++) {
                    imageView = (ImageView) row.getChildAt(k);

                    // Both tags are boxed Integers, so equals compares values: a cell created with
                    // tag 9 matches a pair with value 9.
                    if (simpleEntry.getValue().equals(imageView.getTag())) {
                        ob = new BitmapDrawable(_resources, simpleEntry.getKey());
                        imageView.setBackgroundDrawable(ob);
                    }
                }
            }
        }
    }

    /**
     * True only for cells one step apart horizontally or vertically. With _countOfChunk 4, index 3
     * is (0,3) and index 4 is (1,0), at distance 1 + 3 = 4, so a +1 step across a column boundary
     * is rejected.
     */
    private Boolean IsItProperPoint(ArrayList<Point> points, int lastAddedItem, int currentItem) {
        int xDistance = Math.abs(points.get(currentItem).x - points.get(lastAddedItem).x);
        int yDistance = Math.abs(points.get(currentItem).y - points.get(lastAddedItem).y);

        return xDistance + yDistance == 1;
    }

    /**
     * True once all four step values 1, -1, _countOfChunk and -_countOfChunk appear in the list;
     * repeats are ignored.
     */
    private Boolean EveryDirectionChecked(ArrayList<Integer> direction) {
        Boolean hasForward = false;
        Boolean hasBack = false;
        Boolean hasUp = false;
        Boolean hasDown = false;

        for (int i : direction) {
            if (i == 1)
                hasForward = true;
            if (i == -1)
                hasBack = true;
            if (i == -_countOfChunk)
                hasUp = true;
            if (i == _countOfChunk)
                hasDown = true;
        }

        if (hasForward && hasBack && hasUp && hasDown)
            return true;
        else
            return false;
    }

    private Point GetMinXY(ArrayList<Point> shape) {
        Point p = new Point();
        // Starting from _countOfChunk + 1, above any grid coordinate, lets every cell of a
        // non-empty shape replace the start value.
        int minX = _countOfChunk + 1;
        int minY = _countOfChunk + 1;

        for (Point point : shape) {
            if (minX > point.x) {
                minX = point.x;
            }
        }

        for (Point point : shape) {
            if (minY > point.y) {
                minY = point.y;
            }
        }

        p.x = minX;
        p.y = minY;
        return p;
    }

    /**
     * Copies the groups into a FIFO in their current, shuffled order.
     */
    private Queue<PointArrayList> Queue(ArrayList<PointArrayList> shapes) {
        Queue<PointArrayList> myQ = new LinkedList<PointArrayList>();

        for (PointArrayList image : shapes) {
            myQ.add(image);
        }

        return myQ;
    }

    /**
     * Cuts the scaled image into chunkCount equal cells and, as a side effect, sets chunkWidth and
     * chunkHeight. chunkCount is expected to be a perfect square. Integer division drops leftover
     * pixels: a width of 1000 with 3 columns gives 333-pixel cells, and the last pixel column is
     * never used.
     */
    private ArrayList<Bitmap> GetChunkBitmaps(Bitmap mainBitmap, int chunkCount)
    {
        ArrayList<Bitmap> chunkImages = new ArrayList<>(chunkCount);

        int cols = (int) Math.sqrt(chunkCount);
        int rows = cols;
        chunkHeight = mainImageSizeY / rows;
        chunkWidth = mainImageSizeX / cols;

        // chunks are stored column by column, so the index is x * cols + y
        int xCoord = 0;
        for (int x = 0; x < rows; x++) {
            int yCoord = 0;
            for (int y = 0; y < cols; y++) {
                Bitmap bitmap = Bitmap.createBitmap(mainBitmap, xCoord, yCoord, chunkWidth, chunkHeight);
                chunkImages.add(bitmap);
                yCoord += chunkHeight;
            }
            xCoord += chunkWidth;
        }

        return chunkImages;
    }

    /**
     * Canvas for a group in grid coordinates: width is maxX * chunkWidth and height is maxY *
     * chunkHeight, each falling back to one cell when the maximum is 0.
     */
    private Bitmap GetBitmapTemplate(ArrayList<Point> shape) {
        Point p = GetMaxXY(shape);

        Bitmap mergedBitmap = Bitmap.createBitmap(p.x * this.chunkWidth == 0 ? this.chunkWidth : p.x * this.chunkWidth,
                p.y * this.chunkHeight == 0 ? this.chunkHeight : p.y * this.chunkHeight, Bitmap.Config.ARGB_8888);

        return mergedBitmap;
    }

    /**
     * Largest x and largest y over the shape, taken independently, so the result need not be a
     * cell of the shape.
     */
    private Point GetMaxXY(ArrayList<Point> shape) {
        int maxX = 0, maxY = 0;

        for (Point point : shape) {
            if (point.x > maxX) {
                maxX = point.x;
            }

            if (point.y > maxY) {
                maxY = point.y;
            }
        }

        Point p = new Point();
        p.x = maxX;
        p.y = maxY;

        return p;
    }

    /**
     * For each group, draws its bordered cell bitmaps at their grid positions on a template, then
     * records the (bitmap, tag) pairs with a new view in puzzleShapesWithBitmaps. That view gets
     * the group id, which CheckedPuzzleLocated matches against the dropped view's id, and the
     * group's max x and y as its tag.
     */
    private ArrayList<ImageView> splitImage(Bitmap mainBitmap, ArrayList<PointArrayList> puzzleShapes, int chunkCount) {
        ArrayList<Bitmap> chunkImages = GetChunkBitmaps(mainBitmap, chunkCount);

        for (PointArrayList shape : puzzleShapes) {
            Bitmap bitmapTemplate = GetBitmapTemplate(shape);
            Canvas canvas = new Canvas(bitmapTemplate);

            ImageView pieceBitmapView = new ImageView(this._context);
            ArrayList<AbstractMap.SimpleEntry<Bitmap, Integer>> bitmapswithTag = new ArrayList<>();

            Point loc = GetMaxXY(shape);

            for (Point point : shape) {

                float left = point.x * chunkWidth;
                float top = point.y * chunkHeight;

                // Chunk index and tag are both x * _countOfChunk + y, the order GetChunkBitmaps
                // stores cells in.
                Bitmap current = chunkImages.get((point.x * this._countOfChunk + point.y)); // (x,y)
                bitmapswithTag.add(new AbstractMap.SimpleEntry<>(current, point.x * this._countOfChunk + point.y));

                canvas.drawBitmap(ImageExtension.addWhiteBorder(current, 3), left, top, null);
            }

            this.puzzleShapesWithBitmaps.add(new AbstractMap.SimpleEntry<>(bitmapswithTag, pieceBitmapView));

            int[] loca = new int[2];
            loca[0] = loc.x;
            loca[1] = loc.y;

            pieceBitmapView.setImageBitmap(ImageExtension.addShadow(bitmapTemplate, canvas.getHeight(), canvas.getWidth(), Color.BLACK, 1, 1, 1));
            pieceBitmapView.setId(shape.getId());
            pieceBitmapView.setTag(loca);

            pieceBitmapView.setOnTouchListener(this);
            this.puzzlePieceImageViews.add(pieceBitmapView);
        }

        return puzzlePieceImageViews;
    }

    /**
     * Adds the piece view to the tray and replaces its tag with the group's bounding-box size in
     * pixels; a group spanning columns 1 to 2 and rows 2 to 3 gets {2 * chunkWidth, 2 *
     * chunkHeight}.
     */
    private ImageView LocatePuzzlePieces(LinearLayout puzzlePieceLocation, ImageView view, PointArrayList list)
    {
        Point maxXY = GetMaxXY(list);
        Point minXY = GetMinXY(list);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int[] sizes = {chunkWidth * (maxXY.x - minXY.x + 1), chunkHeight * (maxXY.y - minXY.y + 1)};
        view.setTag(sizes);

        puzzlePieceLocation.addView(view, params);

        return view;
    }

    /**
     * Draws only the group's bounding box, placing each cell relative to the minimum x and y.
     * Example: cells (1,2),(2,2),(2,3) give a bitmap two cells by two, with (2,3) drawn at
     * (chunkWidth, chunkHeight). The view gets the group id and this touch listener, and its tag
     * is later overwritten by LocatePuzzlePieces.
     */
    private ImageView CreateSinglePuzzlePiece(Bitmap mainBitmap, PointArrayList shape, int chunkCount)
    {
        Point pointMax = GetMaxXY(shape);
        Point pointMin = GetMinXY(shape);

        int x = pointMax.x - pointMin.x + 1;
        int y = pointMax.y - pointMin.y + 1;

        Bitmap mergedBitmap = Bitmap.createBitmap(chunkWidth * x == 0 ? chunkWidth : chunkWidth * x,
                chunkHeight * y == 0 ? chunkHeight : chunkHeight * y, Bitmap.Config.ARGB_8888);

        // All chunk bitmaps are cut again for each piece, which sets chunkWidth and chunkHeight to
        // the same values as before.
        ArrayList<Bitmap> chunkImages = GetChunkBitmaps(mainBitmap, chunkCount);
        ImageView pieceBitmapView = new ImageView(this._context);

        Canvas canvas = new Canvas(mergedBitmap);

        for (Point point : shape) {
            float left = (point.x - pointMin.x) * chunkWidth;
            float top = (point.y - pointMin.y) * chunkHeight;

            canvas.drawBitmap(ImageExtension.addWhiteBorder(chunkImages.get((point.x * this._countOfChunk + point.y)), 3), left, top, null); // (x,y)
        }

        int[] loca = new int[2];
        loca[0] = pointMax.x;
        loca[1] = pointMax.y;

        pieceBitmapView.setImageBitmap(ImageExtension.addShadow(mergedBitmap, canvas.getHeight(), canvas.getWidth(), Color.BLACK, 30, 10, 20));
        pieceBitmapView.setId(shape.getId());
        pieceBitmapView.setTag(loca);
        pieceBitmapView.setOnTouchListener(this);

        return pieceBitmapView;
    }

    /**
     * True as soon as any queued group has a size other than 1; false for an empty queue or one
     * holding only single cells.
     */
    private boolean MoreThen1PieceInQueue(Queue<PointArrayList> list)
    {
        boolean found = false;
        for (PointArrayList item : list) {
            if (item.size() != 1)
            {
                found = true;
                break;
            } else {
                found = false;
            }
        }

        return found;
    }

    /**
     * Handles a drop on the board frame: finds the recorded group whose view id equals the dragged
     * view's id and checks its placement, which also scores the attempt. On success the dragged
     * view leaves its parent and the table cells show the image. If no id matches, nothing is
     * scored. receivingLayOut must be a FrameLayout holding the table.
     */
    public boolean CheckedPuzzleLocated(View receivingLayOut, View draggedImageView, int draggedX, int draggedY)
    {
        Boolean response = false;

        ViewGroup owner = (ViewGroup) draggedImageView.getParent();

        for (AbstractMap.SimpleEntry<ArrayList<AbstractMap.SimpleEntry<Bitmap, Integer>>, ImageView> image : this.puzzleShapesWithBitmaps) {
            if (draggedImageView.getId() == image.getValue().getId()) {
                if (IsPuzzlePieceLocatedOK2((ImageView) draggedImageView, (FrameLayout) receivingLayOut, image.getKey(), draggedX, draggedY)) {
                    owner.removeView(draggedImageView);
                    ImageExtension.Destroy((ImageView) draggedImageView);
                    TableLayout newTable = GetTableLayout((FrameLayout) receivingLayOut);
                    ReplaceTableLayoutImageView(newTable, image);

                    response = true;
                    break;
                }
            }
        }
        // Runs for both outcomes; after a success the view has already been removed from the tray.
        draggedImageView.setVisibility(View.VISIBLE);

        return response;
    }

    /**
     * Maps the drop point to an anchor cell, tries four other offsets when the first guess is not
     * a cell of the group, then collects the group's cells inside a window around the anchor.
     * Placement succeeds only when every cell of the group lies in that window.
     * callPuzzleLocationResult is always called, so each call changes the score or the fail count.
     */
    public boolean IsPuzzlePieceLocatedOK2(ImageView draggedImage, FrameLayout receivingLayout,
                                           ArrayList<AbstractMap.SimpleEntry<Bitmap, Integer>> pieces, int draggedXLocation, int draggedYLocation)
    {
        Boolean response = false;
        ArrayList<Point> matchedchunk = new ArrayList<>();

        TableLayout layout = GetTableLayout(receivingLayout);
        int[] locationOfRow = new int[2];
        layout.getLocationInWindow(locationOfRow);
        int startPointOfX = locationOfRow[0];
        int startPointOfY = locationOfRow[1];

        // Example: table at x 600 in the window, chunkWidth 200 and a drop at x 950 give (950 -
        // 600 - 100) / 200 = 1, column 1; integer division truncates toward zero, so results
        // between -1 and 0 become 0.
        int locatedXRow = (draggedXLocation - startPointOfX - chunkWidth / 2) / chunkWidth;
        int locatedYRow = (draggedYLocation - 50 - startPointOfY - chunkHeight - chunkHeight / 2) / chunkHeight;

        int imageViewWidth = draggedImage.getWidth();
        int imageViewHeight = draggedImage.getHeight();

        // Half the view's size in cells, rounded up: a view two cells wide gives (2 + 1) / 2 = 1,
        // so columns -1 to 1 around the anchor are checked, and one three cells high checks rows
        // -2 to 2.
        int counterX = -((imageViewWidth / chunkWidth + 1) / 2);
        int counterY = -((imageViewHeight / chunkHeight + 1) / 2);

        ArrayList<Point> points = ConvertPieceTagToPoint(pieces);

        if (IsPointMatched(points, locatedXRow, locatedYRow)) {
            Point p = new Point(locatedXRow, locatedYRow);
            matchedchunk.add(p);
        } else {
            // Each alternative is tried in turn, and the first that lands on a cell of the group
            // becomes the anchor; if none does, the first guess stays.
            int tendValueX = chunkWidth / 2;
            int locatedXRowTend = (draggedXLocation + tendValueX - startPointOfX) / chunkWidth;
            int locatedYRowTend = (draggedYLocation - startPointOfY - chunkHeight / 2 - chunkHeight / 3) / chunkHeight;

            if (IsPointMatched(points, locatedXRowTend, locatedYRowTend)) {
                locatedXRow = locatedXRowTend;
                locatedYRow = locatedYRowTend;
            } else {
                locatedXRowTend = (draggedXLocation - tendValueX - startPointOfX) / chunkWidth;
                locatedYRowTend = (draggedYLocation - startPointOfY - chunkWidth / 2 - chunkHeight / 3) / chunkHeight;

                if (IsPointMatched(points, locatedXRowTend, locatedYRowTend)) {
                    locatedXRow = locatedXRowTend;
                    locatedYRow = locatedYRowTend;
                } else {
                    locatedXRowTend = (draggedXLocation - startPointOfX) / chunkWidth;
                    locatedYRowTend = (draggedYLocation - chunkHeight - startPointOfY - chunkHeight / 3) / chunkHeight;

                    if (IsPointMatched(points, locatedXRowTend, locatedYRowTend)) {
                        locatedXRow = locatedXRowTend;
                        locatedYRow = locatedYRowTend;
                    } else {
                        locatedXRowTend = (draggedXLocation - startPointOfX) / chunkWidth;
                        locatedYRowTend = (draggedYLocation + chunkHeight - startPointOfY - chunkHeight / 3) / chunkHeight;

                        if (IsPointMatched(points, locatedXRowTend, locatedYRowTend)) {
                            locatedXRow = locatedXRowTend;
                            locatedYRow = locatedYRowTend;
                        } else {
                            response = false;
                        }
                    }
                }
            }
        }

        for (int i = counterX; i <= -counterX; i++) {
            for (int j = counterY; j <= -counterY; j++) {
                if (IsPointMatched(points, locatedXRow + i, locatedYRow + j)) {
                    Point p = new Point(locatedXRow + i, locatedYRow + j);

                    // Each cell is counted once, since the anchor may already be in matchedchunk.
                    if (!IsPointMatched(matchedchunk, locatedXRow + i, locatedYRow + j)) {
                        matchedchunk.add(p);
                    }
                }
            }
        }

        // The group's tags are distinct cells, so equal sizes mean all of them were found.
        if (matchedchunk.size() == points.size()) {
            response = true;
        }

        callPuzzleLocationResult(response, draggedImage);

        return response;
    }

    /**
     * True when placed groups equal the number of groups, which also holds when both are zero.
     */
    public boolean IsPuzzleCompleted()
    {
        return this.matchedPuzzlePieceCount == this.pieces.size();
    }
}
