/*
 * Draws a word-category tree as columns of rounded boxes, one column per depth, which the user can
 * drag around and tap to open deeper categories. The levels list holds each column's labels and
 * the Y it is centered on, and chosen_content holds the picked label per depth, which the next
 * LitePal query uses as its condition. The constructor reads attributes, builds the paints and the
 * two fixed starting columns, and onMeasure then sizes the view and places them. A tap clears the
 * deeper columns and, on the UI thread, adds the distinct child categories of the tapped node.
 * When a node has no child categories, the listener's onEndClicked gets column names and values to
 * filter words by; expandTreeViewByRoot builds the columns for one word's categories in a single
 * call.
 */
package com.talnovex.tljs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.tables.WordTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

public class TreeView extends View {
    /**
     * Node sizes are in pixels, read from XML attributes; each falls back to 0 when the attribute
     * is absent.
     */
    private int NODE_WIDTH;
    private int NODE_HEIGHT;
    private int NODE_CORNER_RADIUS;
    private int NODE_COLOR;

    private int TEXT_SIZE;
    private int TEXT_COLOR;

    private int LINE_WIDTH;
    private int LINE_COLOR;

    private int HORIZONTAL_INTERVAL;
    private int VERTICAL_INTERVAL;

    /**
     * Original_X is the left edge of column 0 and moves when the tree is dragged; Original_Y is
     * one third of the view height and centers the first two columns.
     */
    private int Original_X;
    private int Original_Y;

    final private String TAG = "TreeView";

    /**
     * Column i of the drawing is levels.get(i); levels are always appended in depth order, so an
     * index equals the Level's own level number.
     */
    private List<Level> levels = new ArrayList<>();

    /**
     * start_* is the pointer position at the previous event so each move applies only the new
     * delta, while press_* keeps the down position for the click test.
     */
    private float start_X;
    private float start_Y;
    private float press_X;
    private float press_Y;
    private float press_time;
    private float up_X;
    private float up_Y;
    private float up_time;

    /**
     * The tapped node's depth and center Y, stored here so the runnable posted by
     * locateClickedNode can read them later.
     */
    private int chosen_level;
    private int chosen_Y;
    final private String[] SQL_COLUMN_NAME = {"type","type1","type2","type3","type4","word"};
    // Selected node text per level, used as query conditions for the next level
    private String[] chosen_content = new String[6];
    /**
     * Reused as the output of getTextBounds so no Rect is allocated per measure.
     */
    private Rect rect1 = new Rect();

    private int widthMode;
    private int widthSize;
    private int heightMode;
    private int heightSize;
    private float distance_X;
    private float distance_Y;

    private Paint Paint_line;
    private Paint Paint_node;
    private Paint Paint_text;

    private TreeViewListener listener;

    /**
     * Last computed content size, read by modifyOrigin to place the tree.
     */
    private int real_height;
    private int real_width;

    /**
     * Height of a sample text's bounds; half of it is added to a node's center to get a baseline
     * that centers the label.
     */
    private int tx_axis_height;

    /**
     * Each constructor chains to the three-argument one, so every way of creating the view runs
     * the same setup.
     */
    public TreeView(Context context) {
        this(context, null);
    }

    public TreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes come before the paints because the paints take their colors and sizes from
        // them, and initData must run before the first measure because modifyOrigin indexes
        // columns 0 and 1.
        super(context, attrs, defStyleAttr);
        getCustomizedAttributes(context, attrs);
        getPaints();
        initData();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so getMeasuredWidth and getMeasuredHeight inside the helpers
        // return the parent-offered size, which then serves as a minimum.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(),measureHeight());
        // Every measure pass re-centers the origin and the Y of the first two columns; deeper
        // columns keep the Y they had.
        modifyOrigin();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Column i sits at Original_X + i*(NODE_WIDTH+HORIZONTAL_INTERVAL); its stack of boxes is
        // centered on parent_Y. With 6 nodes, height 80 and interval 20 the stack is 6*80+5*20 =
        // 580 tall, so box_Top is parent_Y - 290.
        for (int i=0;i<levels.size();i++){
            int node_count = levels.get(i).getNodes_content().size();

            // Nodes of a level are centered vertically on the parent's Y
            int parent_Y = levels.get(i).getParent_Y();
            int box_Top = parent_Y - (node_count*NODE_HEIGHT+(node_count-1)*VERTICAL_INTERVAL)/2;
            int node_X = Original_X + i*(NODE_WIDTH+HORIZONTAL_INTERVAL);

            // Column 0 has no parent, so it gets no connectors.
            if (i != 0){

                // A short stub runs from each node's left edge back to the middle of the gap
                // before the column.
                for (int j=0; j<node_count;j++){
                    canvas.drawLine(node_X,box_Top + NODE_HEIGHT/2+ (NODE_HEIGHT+VERTICAL_INTERVAL)*j,
                            node_X - HORIZONTAL_INTERVAL/2,box_Top+NODE_HEIGHT/2+(NODE_HEIGHT+VERTICAL_INTERVAL)*j,
                            Paint_line);
                }

                // A vertical bar at the gap's middle joins the first and last stubs.
                canvas.drawLine(node_X - HORIZONTAL_INTERVAL/2,box_Top+NODE_HEIGHT/2,
                        node_X - HORIZONTAL_INTERVAL/2,box_Top + NODE_HEIGHT/2 + (NODE_HEIGHT + VERTICAL_INTERVAL)*(node_count-1),
                        Paint_line);

                // This segment runs from the bar to the previous column's right edge at parent_Y,
                // which is the tapped parent node's center height.
                canvas.drawLine(node_X - HORIZONTAL_INTERVAL/2,levels.get(i).getParent_Y(),
                        node_X - HORIZONTAL_INTERVAL, levels.get(i).getParent_Y(),
                        Paint_line);
            }

            // Boxes are drawn after the connectors, so they paint over the line ends.
            for (int k=0;k<node_count;k++){
                drawNode(canvas,node_X, box_Top + (NODE_HEIGHT+VERTICAL_INTERVAL)*k,
                        levels.get(i).getNodes_content().get(k));
            }

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Down sets both the drag reference and the fixed press point used for the click
                // test on release.
                press_X = start_X = event.getX();
                press_Y = start_Y = event.getY();
                press_time = event.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                // The whole tree pans: Original_X shifts every column, and every level's parent_Y
                // shifts by the same delta; the int casts drop the fraction of each step.
                distance_X = event.getX() - start_X;
                distance_Y = event.getY() - start_Y;
                start_X = event.getX();
                start_Y = event.getY();
                Original_X += (int)distance_X;
                for (int i=0;i<levels.size();i++){
                    levels.get(i).setParent_Y(levels.get(i).getParent_Y() + (int)distance_Y);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                up_X = event.getX();
                up_Y = event.getY();
                up_time = event.getEventTime();
                // A short press without noticeable movement counts as a click
                if (up_time - press_time<500 && Math.abs(up_X - press_X)<10
                        && Math.abs(up_Y - press_Y)<10){
                    // The hit test uses the press point, not the release point.
                    locateClickedNode(press_X,press_Y);
                }
                break;

        }
        // Returning true for every event keeps the following move and up events of the gesture
        // coming to this view.
        return true;
    }

    private void drawNode(Canvas c, int x, int y, String content){
        c.drawRoundRect(x,y,x + NODE_WIDTH,y + NODE_HEIGHT,NODE_CORNER_RADIUS,NODE_CORNER_RADIUS,Paint_node);
        // Paint_text is center-aligned, so x is the box's horizontal center; the baseline sits
        // half the text height below the vertical center.
        c.drawText(content,x + NODE_WIDTH/2.0F,y + NODE_HEIGHT/2.0F+tx_axis_height/2.0F,Paint_text);
    }

    /**
     * Both starting columns use the current Original_Y, which is only set to its real value later
     * by modifyOrigin. The six labels of column 1 are the values the depth-1 query matches against
     * the type column.
     */
    private void initData() {
        Level level0 = new Level();
        level0.setLevel(0);
        level0.setParent_Y(Original_Y);
        List<String> list0 = new ArrayList<>();
        list0.add("\u6240\u6709\u5355\u8bcd");
        level0.setNodes_content(list0);
        levels.add(level0);

        Level level1 = new Level();
        level1.setLevel(1);
        level1.setParent_Y(Original_Y);
        List<String> list1 = new ArrayList<>();
        list1.add("\u524d\u7f00");
        list1.add("\u540e\u7f00");
        list1.add("\u8bcd\u6839");
        list1.add("\u53d1\u97f3");
        list1.add("\u8c10\u97f3");
        list1.add("\u5408\u6210");
        level1.setNodes_content(list1);
        levels.add(level1);
    }

    private void locateClickedNode(float X,float Y){
        for (int i=0;i<levels.size();i++){
            // A column is hit only strictly inside its box width, so taps in the gaps miss; i>0
            // keeps the root column from being tapped. With Original_X 0, width 200 and interval
            // 100, column 1 spans x 300 to 500.
            if (X > Original_X+(NODE_WIDTH+HORIZONTAL_INTERVAL)*i
                    && X < Original_X+ NODE_WIDTH +(NODE_WIDTH+HORIZONTAL_INTERVAL)*i
                    && i>0){

                int node_count = levels.get(i).getNodes_content().size();
                // Same box_top formula as onDraw, so the hit areas match the drawn boxes.
                int box_top = levels.get(i).getParent_Y() - (node_count*NODE_HEIGHT+(node_count-1)*VERTICAL_INTERVAL)/2;

                for (int j=0;j<node_count;j++){
                    if (Y > box_top + (NODE_HEIGHT + VERTICAL_INTERVAL)*j
                            && Y < box_top + NODE_HEIGHT + (NODE_HEIGHT + VERTICAL_INTERVAL)*j){
                        chosen_level = i;
                        // chosen_content is indexed by depth; entries for deeper depths keep older
                        // values until those depths are picked again.
                        chosen_content[chosen_level] = levels.get(i).getNodes_content().get(j);
                        // The tapped node's center becomes parent_Y of the new child column, so
                        // the children are centered on it.
                        chosen_Y = box_top + NODE_HEIGHT/2+(NODE_HEIGHT+VERTICAL_INTERVAL)*j;

                        // onNodeClicked fires before the posted reload runs; a listener must be
                        // set before the first tap.
                        listener.onNodeClicked();

                        // Reloading is posted to the UI thread, which also draws the levels and
                        // handles touches, so the list is never changed while they read it.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                reloadData(chosen_level,chosen_Y);
                                // The measured size is updated right away for the new column count
                                // and height, and the view is redrawn.
                                setMeasuredDimension(measureWidth(),measureHeight());
                                invalidate();
                            }
                        });
                    }
                }
            }
        }
    }

    // Drops the levels below the chosen one and loads the children of the chosen node
    private void reloadData(int chosen_level, int chosen_Y) {

        // Walking from the end keeps the indices still to visit from shifting as items are
        // removed; index 0 is never removed. With levels 0 to 4 and chosen_level 2, levels 4 and 3
        // go and 0 to 2 stay.
        int size = levels.size();
        for (int i = size-1;i>=1;i--){
            if (levels.get(i).getLevel()>chosen_level){
                levels.remove(i);
            }
        }

        Level level = new Level();
        level.setLevel(chosen_level+1);
        level.setParent_Y(chosen_Y);

        List<String> list = new ArrayList<>();

        // Depth 0 gets the same six fixed labels as initData.
        if (chosen_level ==0){
            list.add("\u524d\u7f00");
            list.add("\u540e\u7f00");
            list.add("\u8bcd\u6839");
            list.add("\u53d1\u97f3");
            list.add("\u8c10\u97f3");
            list.add("\u5408\u6210");
            level.setNodes_content(list);
        }else if (chosen_level == 1) {
            // Only the first row of that type is checked; a null type1 means no subdivision, so
            // the listener gets (null, null, "type", value) and no column is added, though deeper
            // columns were already removed above.
            if (LitePal.select("type1").where("type = ?",chosen_content[chosen_level]).limit(1)
                    .findFirst(WordTable.class).getType1() == null){
                listener.onEndClicked(null,null,"type",chosen_content[chosen_level]);
                return;
            }else {
                // A LinkedHashSet keeps each type1 value once, in the order of the query result.
                List<WordTable> words = LitePal.select("type1").where("type = ?",chosen_content[chosen_level]).find(WordTable.class);
                Set<String> set = new LinkedHashSet<>();
                set.add(words.get(0).getType1());
                for (int i = 1;i<words.size();i++){
                    set.add(words.get(i).getType1());
                }
                list.addAll(set);
            }
        }else if (chosen_level == 2){
            // Children at depth 2 are filtered by the picked type1 and by the depth-1 type, so
            // equal names under different types are not mixed; onEndClicked gets the parent column
            // and value and then the child's.
            if (LitePal.select("type2").where("type1 = ? and type = ?",chosen_content[chosen_level],chosen_content[1])
                    .limit(1).findFirst(WordTable.class).getType2() == null){
                listener.onEndClicked("type",chosen_content[chosen_level-1],"type1",chosen_content[chosen_level]);
                return;
            }else {
                List<WordTable> words = LitePal.select("type2").where("type1 = ? and type = ?",chosen_content[chosen_level],chosen_content[1]).find(WordTable.class);
                Set<String> set = new LinkedHashSet<>();
                set.add(words.get(0).getType2());
                for (int j=1;j<words.size();j++){
                    set.add(words.get(j).getType2());
                }
                list.addAll(set);
            }
        }else if (chosen_level == 3){
            // Same pattern one column deeper: the depth-3 pick is matched in type2 along with the
            // depth-1 type.
            if (LitePal.select("type3").where("type2 = ? and type = ?",chosen_content[chosen_level],chosen_content[1])
                    .limit(1).findFirst(WordTable.class).getType3() == null){
                listener.onEndClicked("type1",chosen_content[chosen_level-1],"type2",chosen_content[chosen_level]);
                return;
            }else {
                List<WordTable> words = LitePal.select("type3").where("type2 = ? and type = ?",chosen_content[chosen_level],chosen_content[1]).find(WordTable.class);
                Set<String> set = new LinkedHashSet<>();
                set.add(words.get(0).getType3());
                for (int j=1;j<words.size();j++){
                    set.add(words.get(j).getType3());
                }
                list.addAll(set);
            }
        }else if (chosen_level == 4){
            // Same pattern for type3 and its type4 children.
            if (LitePal.select("type4").where("type3 = ? and type = ?",chosen_content[chosen_level],chosen_content[1])
                    .limit(1).findFirst(WordTable.class).getType4() == null){
                listener.onEndClicked("type2",chosen_content[chosen_level-1],"type3",chosen_content[chosen_level]);
                return;
            }else {
                List<WordTable> words = LitePal.select("type4").where("type3 = ? and type = ?",chosen_content[chosen_level],chosen_content[1]).find(WordTable.class);
                Set<String> set = new LinkedHashSet<>();
                set.add(words.get(0).getType4());
                for (int j=1;j<words.size();j++){
                    set.add(words.get(j).getType4());
                }
                list.addAll(set);
            }
        }else if (chosen_level ==5){
            listener.onEndClicked("type3",chosen_content[chosen_level-1],"type4",chosen_content[chosen_level]);
            return;
        }
        level.setNodes_content(list);
        levels.add(level);
    }

    private int measureWidth(){
        // Each column takes NODE_WIDTH plus one interval; with 3 columns, width 200 and interval
        // 100 this is 900, and a parent width of 1080 would win.
        real_width = levels.size()*(NODE_WIDTH + HORIZONTAL_INTERVAL);
        if (real_width<getMeasuredWidth()){
            real_width = getMeasuredWidth();
        }
        return real_width;
    }

    private int measureHeight(){
        // Both bounds start at 0, so the span always includes y=0; a column from -100 to 700 gives
        // a height of 800 unless the measured height is larger.
        int overflow_top = 0;
        int overflow_bottom = 0;
        for (int i=0;i<levels.size();i++){
            int node_count = levels.get(i).getNodes_content().size();
            int parent_Y = levels.get(i).getParent_Y();
            int top = parent_Y - (node_count*NODE_HEIGHT+(node_count-1)*VERTICAL_INTERVAL)/2;
            int bottom = levels.get(i).getParent_Y() + (node_count*NODE_HEIGHT+(node_count-1)*VERTICAL_INTERVAL)/2;
            if (top<overflow_top){
                overflow_top = top;
            }
            if (bottom>overflow_bottom){
                overflow_bottom = bottom;
            }
        }
        real_height = overflow_bottom - overflow_top;
        if (real_height<getMeasuredHeight()){
            real_height = getMeasuredHeight();
        }
        return real_height;
    }

    private void modifyOrigin(){
        // Column 1's left edge lands at Original_X + NODE_WIDTH + HORIZONTAL_INTERVAL, which is
        // exactly real_width/2, so column 1 starts at the horizontal center.
        Original_X = real_width/2 - HORIZONTAL_INTERVAL - NODE_WIDTH;
        Original_Y = real_height/3;
        // Text height is used to center the labels vertically in the nodes
        Paint_text.getTextBounds("99-99",0,5,rect1);
        tx_axis_height = rect1.height();
        // Only the first two columns are moved to the new Original_Y; initData guarantees at least
        // two levels exist here.
        levels.get(0).setParent_Y(Original_Y);
        levels.get(1).setParent_Y(Original_Y);
        invalidate();
    }

    private void getCustomizedAttributes(Context context, AttributeSet attrs) {
        // Dimensions default to 0 and colors to the field's current value when an attribute is
        // absent; the TypedArray is recycled once all values are read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TreeView);
        NODE_WIDTH = (int)array.getDimension(R.styleable.TreeView_node_width,0);
        NODE_HEIGHT = (int)array.getDimension(R.styleable.TreeView_node_height,0);
        NODE_CORNER_RADIUS = (int)array.getDimension(R.styleable.TreeView_node_corner_radius,0);
        NODE_COLOR = array.getColor(R.styleable.TreeView_node_color,NODE_COLOR);
        TEXT_SIZE = (int)array.getDimension(R.styleable.TreeView_text_size,0);
        TEXT_COLOR = array.getColor(R.styleable.TreeView_text_color,TEXT_COLOR);
        LINE_WIDTH = (int)array.getDimension(R.styleable.TreeView_line_width,0);
        LINE_COLOR = array.getColor(R.styleable.TreeView_line_color,LINE_COLOR);
        HORIZONTAL_INTERVAL = (int)array.getDimension(R.styleable.TreeView_horizontal_interval,0);
        VERTICAL_INTERVAL = (int)array.getDimension(R.styleable.TreeView_vertical_interval,0);
        array.recycle();
    }

    private void getPaints(){
        // Lines are stroked with the configured width and color, while node boxes are filled.
        Paint_line = new Paint();
        Paint_line.setAntiAlias(true);
        Paint_line.setColor(LINE_COLOR);
        Paint_line.setStrokeWidth(LINE_WIDTH);
        Paint_line.setStyle(Paint.Style.STROKE);

        Paint_node = new Paint();
        Paint_node.setAntiAlias(true);
        Paint_node.setColor(NODE_COLOR);
        Paint_node.setStrokeWidth(LINE_WIDTH);
        Paint_node.setStyle(Paint.Style.FILL);

        Paint_text = new Paint();
        Paint_text.setAntiAlias(true);
        Paint_text.setColor(TEXT_COLOR);
        Paint_text.setTextSize(TEXT_SIZE);
        Paint_text.setFakeBoldText(true);
        // Center alignment makes the x passed to drawText the middle of the label.
        Paint_text.setTextAlign(Paint.Align.CENTER);
    }

    public void setTreeViewListener(TreeViewListener newListener){
        listener =  newListener;
    }

    /**
     * onNodeClicked fires on every node hit. onEndClicked fires when a picked node has no child
     * categories or lies at depth 5, and passes the parent column and value and then the child
     * column and value; at depth 1 the parent pair is null.
     */
    public interface TreeViewListener{
        void onNodeClicked();

        void onEndClicked(String parentColumnName,String parentContent,
                          String childColumnName,String childContent);
    }

    /**
     * One column: its depth, the Y its stack is centered on, and its labels in display order.
     */
    private static class Level{
        private int level;
        private int parent_Y;
        private List<String> nodes_content;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getParent_Y() {
            return parent_Y;
        }

        public void setParent_Y(int parent_Y) {
            this.parent_Y = parent_Y;
        }

        public List<String> getNodes_content() {
            return nodes_content;
        }

        public void setNodes_content(List<String> nodes_content) {
            this.nodes_content = nodes_content;
        }
    }



    // Expands the tree down to the categories of the word with the given root variant
    public void expandTreeViewByRoot(String rootVariant){
        // The first row with that root variant supplies the categories; type through type4 go into
        // chosen_content[1] to [5], matching the depths as reloadData uses them.
        WordTable word_report = LitePal.where("rootvariant = ?",rootVariant).findFirst(WordTable.class);
        String type = word_report.getType();
        String type1 = word_report.getType1();
        String type2 = word_report.getType2();
        String type3 = word_report.getType3();
        String type4 = word_report.getType4();

        chosen_content[1] = type;
        chosen_content[2] = type1;
        chosen_content[3] = type2;
        chosen_content[4] = type3;
        chosen_content[5] = type4;

        // The tree is rebuilt from the two fixed columns at the current Original_Y.
        levels.clear();
        initData();

        if (type1 != null){
            Level level2 = new Level();
            level2.setLevel(2);

            List<String> list0 = levels.get(1).getNodes_content();
            int index = list0.indexOf(type);
            int np = list0.size();
            int py = levels.get(1).getParent_Y();
            // The new column is centered on the matching node in the column before it. With np 6,
            // height 80, interval 20, index 2 and py 400: 400 - 290 + 80*2.5 + 2*20 = 350, the
            // center of node 2.
            level2.setParent_Y((int)(py-(np*NODE_HEIGHT+(np-1)*VERTICAL_INTERVAL)/2+NODE_HEIGHT*(index+0.5)+index*VERTICAL_INTERVAL));

            List<String> list = new ArrayList<>();
            // Children here are filtered by type alone, and only the first row is checked for a
            // null type1.
            List<WordTable> words = LitePal.select("type1").where("type = ?",type).find(WordTable.class);
            if (words.get(0).getType1() == null){
                // Returning here ends the method before the final measure and redraw.
                return;
            }
            list.add(words.get(0).getType1());
            // Only a value not yet in the list is added, so each category shows once, in the order of
            // the query result.
            for (int i=1;i<words.size();i++){
                if (!list.contains(words.get(i).getType1())){
                    list.add(words.get(i).getType1());
                }
            }
            level2.setNodes_content(list);
            levels.add(level2);

            // The listener is called once for each depth added, so a word with all four subtypes
            // triggers four calls, the last with the deepest pair.
            listener.onEndClicked("type",type,"type1",type1);
        }
        if (type2 != null){

            Level level3 = new Level();
            level3.setLevel(3);

            // This reads levels.get(2), which exists only when the type1 block above added it.
            List<String> list0 = levels.get(2).getNodes_content();
            int index = list0.indexOf(type1);
            int np = list0.size();
            int py = levels.get(2).getParent_Y();
            level3.setParent_Y((int)(py-(np*NODE_HEIGHT+(np-1)*VERTICAL_INTERVAL)/2+NODE_HEIGHT*(index+0.5)+index*VERTICAL_INTERVAL));

            List<String> list = new ArrayList<>();
            // Depth-3 children are filtered by type1 alone.
            List<WordTable> words = LitePal.select("type2").where("type1 = ?",type1).find(WordTable.class);
            if (words.get(0).getType2() == null){
                return;
            }
            list.add(words.get(0).getType2());
            for (int i=1;i<words.size();i++){
                if (!list.contains(words.get(i).getType2())){
                    list.add(words.get(i).getType2());
                }
            }
            level3.setNodes_content(list);
            levels.add(level3);

            listener.onEndClicked("type1",type1,"type2",type2);
        }

        if (type3 != null){

            Level level4 = new Level();
            level4.setLevel(4);

            List<String> list0 = levels.get(3).getNodes_content();
            int index = list0.indexOf(type2);
            int np = list0.size();
            int py = levels.get(3).getParent_Y();
            level4.setParent_Y((int)(py-(np*NODE_HEIGHT+(np-1)*VERTICAL_INTERVAL)/2+NODE_HEIGHT*(index+0.5)+index*VERTICAL_INTERVAL));

            List<String> list = new ArrayList<>();
            // Depth-4 children are filtered by type2 alone, using the same centering formula as
            // the columns above.
            List<WordTable> words = LitePal.select("type3").where("type2 = ?",type2).find(WordTable.class);
            if (words.get(0).getType3() == null){
                return;
            }
            list.add(words.get(0).getType3());
            for (int i=1;i<words.size();i++){
                if (!list.contains(words.get(i).getType3())){
                    list.add(words.get(i).getType3());
                }
            }
            level4.setNodes_content(list);
            levels.add(level4);

            listener.onEndClicked("type2",type2,"type3",type3);
        }
        if (type4 !=null){
            Level level5 = new Level();
            level5.setLevel(5);

            List<String> list0 = levels.get(4).getNodes_content();
            int index = list0.indexOf(type3);
            int np = list0.size();
            int py = levels.get(4).getParent_Y();
            level5.setParent_Y((int)(py-(np*NODE_HEIGHT+(np-1)*VERTICAL_INTERVAL)/2+NODE_HEIGHT*(index+0.5)+index*VERTICAL_INTERVAL));

            List<String> list = new ArrayList<>();
            // Depth-5 children are filtered by type3 alone.
            List<WordTable> words = LitePal.select("type4").where("type3 = ?",type3).find(WordTable.class);
            if (words.get(0).getType4() == null){
                return;
            }
            list.add(words.get(0).getType4());
            for (int i=1;i<words.size();i++){
                if (!list.contains(words.get(i).getType4())){
                    list.add(words.get(i).getType4());
                }
            }

            level5.setNodes_content(list);
            levels.add(level5);

            listener.onEndClicked("type3",type3,"type4",type4);
        }
        // With every column added, the content size is measured again and the view redrawn.
        setMeasuredDimension(measureWidth(),measureHeight());
        invalidate();
    }
}
