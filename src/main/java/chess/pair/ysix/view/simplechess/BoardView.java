/*
 * Draws a chess board on an Android SurfaceView and turns taps into moves on a Board. A touch goes
 * through a GestureDetector to onSingleTapUp, which maps the point to a square and calls
 * onSquareTapped. That call selects a piece of the side to move, castles, or calls movePiece,
 * which validates the move, updates the grid, flips the turn and reports the move to MoveHandler.
 * Each frame is composed off-screen in frameBitmap and copied to the surface by presentFrame.
 * surfaceChanged must run before any drawing, because it sizes the cells and builds every bitmap.
 * While a piece slides in a separate ImageView, the animating flag holds back redraws.
 */
package chess.pair.ysix.view.simplechess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import chess.pair.ysix.game.MoveHandler;
import guoji.idqppt.xiangqi.R;

import java.util.HashMap;
import java.util.Map;

public class BoardView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Promotion letter read by promotePawn: "q", "r", "b" or "n". Null means queen; any other
     * value leaves the pawn unpromoted.
     */
    public static String promotionPiece;
    /**
     * Keyed by the strings getSymbol returns and filled in surfaceChanged; being static, it is
     * shared by every BoardView.
     */
    protected static Map<String, Bitmap> pieceBitmaps = new HashMap<>();
    private static final Paint copyPaint = new Paint();
    private static final Paint piecePaint = new Paint();
    private static final Paint highlightPaint;

    static {
        // SRC replaces the destination pixels, used to copy whole bitmaps into the frame and onto
        // the surface.
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // SRC_ATOP draws only where the frame already has opaque pixels, so pieces and highlights
        // stay within the board image beneath them.
        piecePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // Copied after the xfermode is set, so highlights also use SRC_ATOP.
        highlightPaint = new Paint(piecePaint);
    }

    protected Handler handler;
    private TouchListener touchListener;
    private GestureDetector gestureDetector;
    public Board board;
    private int boardSize;
    private int boardHeight;
    private float cellWidth, cellHeight;
    private Bitmap frameBitmap;
    private Bitmap boardBitmap;
    private Bitmap selectBitmap;
    private ImageView animationView;
    /**
     * Square picked by the first tap; null when nothing is selected.
     */
    private Point selectedSquare;
    /**
     * From and to squares of the last move, highlighted by redraw and used by animateMove.
     */
    private Point lastFromSquare;
    private Point lastToSquare;
    /**
     * True from the start of animateMove until endAnimation.
     */
    private boolean animating = false;

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);
        handler = new Handler();
        touchListener = new TouchListener();
        gestureDetector = new GestureDetector(context, touchListener);
        board = new Board();
    }

    /**
     * Rows are offset 10 pixels down. The int cast truncates toward zero, so a y just under 10
     * gives a small negative value that still maps to row 0. Example with 135-pixel cells: (300,
     * 290) gives (2, 2).
     */
    private Point screenToSquare(float x, float y) {
        int i = (int) (x / cellWidth);
        int j = (int) ((y - 10) / cellHeight);
        if ((i >= 0) && (j >= 0) && (i <= 7) && (j <= 7)) {
            return new Point(i, j);
        } else {
            return null;
        }
    }


    /**
     * Bounds are set to the drawable's intrinsic size and the canvas is scaled by
     * target/intrinsic, so the image exactly fills width by height. Example: a 90-pixel drawable
     * rendered at 135 pixels is scaled by 1.5.
     */
    private Bitmap renderDrawable(int id, float width, float height) {
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Drawable drawable = getContext().getResources().getDrawable(id, null);
        int srcWidth = drawable.getIntrinsicWidth();
        int srcHeight = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, srcWidth, srcHeight);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(width / srcWidth, height / srcHeight);
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Returns at once while animating, so the frame without the moving piece stays up until
     * endAnimation. Otherwise it rebuilds the frame from scratch: board, coordinates, then each
     * piece at (cellWidth*x, cellHeight*y), then the highlights. selectBitmap is 4 pixels larger
     * than a cell, hence the -2 offsets that centre it.
     */
    private void redraw() {
        if (animating) {
            return;
        }
        Canvas canvas = new Canvas(frameBitmap);
        canvas.drawBitmap(boardBitmap, 0, 0, copyPaint);
        drawCoordinates(canvas);

        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (board.squares[x][y] != null) {
                    piecePaint.setAlpha(255);
                    Bitmap bitmap = pieceBitmaps.get(board.squares[x][y].getSymbol());
                    float screenX = cellWidth * x;
                    float screenY = cellHeight * y +10;
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, screenX, screenY - 10, piecePaint);
                        // The selection and destination highlights are drawn only over a square
                        // that has a piece bitmap.
                        if ((selectedSquare != null) && (x == selectedSquare.x) && (y == selectedSquare.y)) {
                            canvas.drawBitmap(selectBitmap, screenX-2, screenY - 12, highlightPaint);
                        }
                        if ((lastToSquare != null) && (x == lastToSquare.x) && (y == lastToSquare.y)) {
                            canvas.drawBitmap(selectBitmap, screenX-2, screenY - 12, highlightPaint);
                        }
                    }
                }
                // Outside the piece check: after a move the source square is empty.
                if ((lastFromSquare != null) && (x == lastFromSquare.x) && (y == lastFromSquare.y)) {
                    canvas.drawBitmap(selectBitmap, cellWidth * x - 2, cellHeight * y - 2, highlightPaint);
                }

            }
        }
        presentFrame();
    }

    /**
     * lockCanvas returns null when the surface is not available; nothing is posted then.
     */
    private void presentFrame() {
        Canvas canvas = this.getHolder().lockCanvas();
        if (canvas != null) {
            canvas.drawBitmap(frameBitmap, 0, 0, copyPaint);
            this.getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Draws the frame with every piece except the one on lastToSquare and shows it. It then slides
     * that piece's bitmap from the from square to the to square in animationView over 300 ms. If
     * there is no last move, no piece bitmap at the destination or no animation view, it falls
     * back to endAnimation, which draws the full frame.
     */
    private void animateMove() {
        if ((lastFromSquare == null) || (lastToSquare == null)) {
            endAnimation();
            return;
        }
        // Set before drawing, so the redraw that onSquareTapped runs after movePiece returns early
        // and does not overwrite this frame.
        animating = true;
        Canvas canvas = new Canvas(frameBitmap);
        canvas.drawBitmap(boardBitmap, 0, 0, copyPaint);

        drawCoordinates(canvas);

        Bitmap pieceToAnimate = null;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (board.squares[x][y] != null) {
                    piecePaint.setAlpha(255);
                    Bitmap bitmap = pieceBitmaps.get(board.squares[x][y].getSymbol());
                    float screenX = cellWidth * x;
                    float screenY = cellHeight * y + 10;
                    if (bitmap != null) {
                        if ((x == lastToSquare.x) && (y == lastToSquare.y)) {
                            pieceToAnimate = bitmap;
                        } else {
                            canvas.drawBitmap(bitmap, screenX, screenY - 10, piecePaint);
                        }
                    }
                }
                if ((x == lastFromSquare.x) && (y == lastFromSquare.y)) {
                    canvas.drawBitmap(selectBitmap, cellWidth * x - 2, cellHeight * y, highlightPaint);
                }
            }
        }
        if ((pieceToAnimate == null) || (animationView == null)) {
            endAnimation();
        } else {
            presentFrame();
            final Bitmap animatedBitmap = pieceToAnimate;
            // The ImageView is changed through handler, which was created in the constructor and
            // so runs on the thread that built this view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    animationView.setVisibility(View.VISIBLE);
                    // TranslateAnimation takes pixel offsets in (fromX, toX, fromY, toY) order;
                    // the +10 matches the row offset used in redraw.
                    Animation animation = new TranslateAnimation(cellWidth * lastFromSquare.x, cellWidth * lastToSquare.x, cellHeight * lastFromSquare.y + 10, cellHeight * lastToSquare.y + 10);
                    animation.setDuration(300);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The visibility check lets endAnimation run only once for each
                            // animation that was shown.
                            if (animationView.getVisibility() == View.VISIBLE) {
                                animationView.setVisibility(View.GONE);
                                endAnimation();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    animationView.setImageBitmap(animatedBitmap);
                    animationView.startAnimation(animation);
                }
            });

        }
    }

    /**
     * File letters run left to right along the bottom edge. Ranks run down the right edge using
     * index 7-k, so the top row reads 8 and the bottom row, where white starts, reads 1. This
     * changes the text size and bold setting of the shared piecePaint.
     */
    private void drawCoordinates(Canvas canvas) {

        String[] y_str = {"1", "2", "3", "4", "5", "6", "7", "8"};
        String[] x_str = {"a", "b", "c", "d", "e", "f", "g", "h"};

        piecePaint.setAlpha(255);
        piecePaint.setTextSize(22f);
        piecePaint.setFakeBoldText(true);
        float posX = 0;
        float posY_ = 8.0f * cellHeight + 10;

        for (int k = 0; k < 8; k++) {
            canvas.drawText(x_str[k], posX + 4, posY_ - 16, piecePaint);
            posX += cellWidth;
        }
        float posY = 18;
        float posX_ = 8.0f * cellWidth;

        for (int k = 0; k < 8; k++) {

            canvas.drawText(y_str[7 - k], posX_ - 16, posY + 4, piecePaint);
            posY += cellHeight;
        }
    }

    private void endAnimation() {
        animating = false;
        redraw();
    }

    /**
     * False if either piece is null, so an empty square never counts as the same colour.
     * onSquareTapped relies on this to treat a tap on an empty square as a move.
     */
    private boolean isSameColor(Piece p1, Piece p2) {
        return (p1 != null) && (p2 != null) && ((p1.isWhite() && p2.isWhite()) || (!p1.isWhite() && !p2.isWhite()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * With no selection, only a piece of the side to move can be selected; an empty or
     * wrong-colour tap returns false without redrawing. With a selection, tapping an empty square
     * or an opposing piece attempts a move. Tapping another own piece first tries castling and
     * otherwise moves the selection there. An illegal move leaves the selection in place.
     */
    public boolean onSquareTapped(Point xy) {

        Piece current = board.squares[xy.x][xy.y];
        if (selectedSquare != null) {

            if (!isSameColor(current, board.squares[selectedSquare.x][selectedSquare.y])) {
                movePiece(selectedSquare, xy);
            } else if (board.tryCastle(selectedSquare.x, selectedSquare.y, xy.x, xy.y)) {
                board.whiteToMove = !board.whiteToMove;
                // Recorded and reported as the king's two-file move; current is the second tapped piece.
                lastFromSquare = current.getSymbol().indexOf('K') >= 0 ? xy : selectedSquare;
                Point rook = (lastFromSquare == xy) ? selectedSquare : xy;
                lastToSquare = new Point(lastFromSquare.x + (rook.x > lastFromSquare.x ? 2 : -2), lastFromSquare.y);
                MoveHandler.onMove(lastFromSquare.x, lastFromSquare.y, lastToSquare.x, lastToSquare.y);
                selectedSquare = null;
                // Castling is redrawn directly, without animation.
                redraw();
                return true;
            } else {
                selectedSquare = xy;
            }
        } else if ((current == null) || (board.whiteToMove && !current.isWhite()) || (!board.whiteToMove && current.isWhite())) {
            // No selection and clicked on an empty square or the wrong colour
            Log.d("BoardView", "click illegal color piece or empty grid");
            return false;
        } else {
            Log.d("BoardView", "click " + xy.toString());
            selectedSquare = xy;
        }
        redraw();
        return true;

    }

    /**
     * Called right after a pawn lands; white promotes on row 0 and black on row 7. The destination
     * square must hold a piece.
     */
    public void promotePawn(int toX, int toY) {
        if (board.squares[toX][toY].getSymbol().equalsIgnoreCase("wp") && toY == 0) {
            if (promotionPiece == null) {
                board.squares[toX][toY] = new Queen(true);
            } else if (promotionPiece.equals("q")) {
                board.squares[toX][toY] = new Queen(true);
            } else if (promotionPiece.equals("r")) {
                board.squares[toX][toY] = new Rook(true);
            } else if (promotionPiece.equals("b")) {
                board.squares[toX][toY] = new Bishop(true);
            } else if (promotionPiece.equals("n")) {
                board.squares[toX][toY] = new Knight(true);
            }
        } else if (board.squares[toX][toY].getSymbol().equalsIgnoreCase("bp") && toY == 7) {
            if (promotionPiece == null) {
                board.squares[toX][toY] = new Queen(false);
            } else if (promotionPiece.equals("q")) {
                board.squares[toX][toY] = new Queen(false);
            } else if (promotionPiece.equals("r")) {
                board.squares[toX][toY] = new Rook(false);
            } else if (promotionPiece.equals("b")) {
                board.squares[toX][toY] = new Bishop(false);
            } else if (promotionPiece.equals("n")) {
                board.squares[toX][toY] = new Knight(false);
            }
        }
    }

    /**
     * Expects selected to hold a piece and xy to be empty or an opposing piece, as onSquareTapped
     * ensures. Steps run in this order: a pending en passant capture, the piece's own rule, the
     * path check, the grid update, promotion, en passant detection, the turn flip, animation and
     * the MoveHandler report.
     */
    public void movePiece(Point selected, Point xy) {
        // Read before anything changes, because the pawn rule needs to know whether the target was
        // empty.
        boolean moveToEmptySquare = board.squares[xy.x][xy.y] == null;
        // Cleared by the next applied move, so an en passant chance lasts for exactly one following
        // move; a refused try keeps it.
        if (board.enPassantAvailable) {
            // This path returns before animateMove, so the caller's redraw shows the result
            // without animation.
            if (board.applyEnPassant(selected.x, selected.y, xy.x, xy.y)) {
                board.enPassantAvailable = false;
                board.squares[xy.x][xy.y].firstMove = false;
                lastFromSquare = selected;
                lastToSquare = xy;
                board.whiteToMove = !board.whiteToMove;
                selectedSquare = null;
                MoveHandler.onMove(selected.x,selected.y,xy.x,xy.y);
                return;
            }
        }

        // The rule comes first: isPathClear walks the real path only for moves along a line.
        if (!board.squares[selected.x][selected.y].isValidMove(selected.x, selected.y, xy.x, xy.y, moveToEmptySquare))
        {
            // Invalid move
            System.out.println("Illegal move. This piece cannot move this way.");
            return;
        }

        if (!board.isPathClear(selected.x, selected.y, xy.x, xy.y)) {
            System.out.println("Cannot move to that location because there are pieces on the way.");
            return;
        }
        // Any other applied move ends the one-move window for en passant.
        board.enPassantAvailable = false;

        board.squares[xy.x][xy.y] = board.squares[selected.x][selected.y];
        board.squares[xy.x][xy.y].firstMove = false;
        if (board.squares[xy.x][xy.y].getSymbol().equalsIgnoreCase("wp") || board.squares[xy.x][xy.y].getSymbol().equalsIgnoreCase("bp")) {
            promotePawn(xy.x,xy.y);
        }
        board.squares[selected.x][selected.y] = null;

        lastFromSquare = selected;
        lastToSquare = xy;


        // Must come before whiteToMove flips, because tryEnPassant reads it as the colour that
        // just moved. Example: white (4,6)->(4,4) with a black pawn on (3,4) stores the target
        // (4,5) for black's reply.
        if (board.tryEnPassant(selected.x,selected.y,xy.x,xy.y)) {
            System.out.println("en passant");
        }
        board.whiteToMove = !board.whiteToMove;
        // Runs before selectedSquare is cleared; the redraw after the animation then sees no
        // selection.
        animateMove();
        selectedSquare = null;
        MoveHandler.onMove(selected.x,selected.y,xy.x,xy.y);

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Cells are square and come from the width only. boardSize is an int, so boardSize / 8 is
        // integer division: a width of 1085 gives 135, and the last 5 pixels are unused.
        boardSize = width;
        boardHeight = height;
        cellWidth = cellHeight = boardSize / 8;
        frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        boardBitmap = renderDrawable(R.drawable.board, boardSize, boardSize);

        // Keys must equal getSymbol values; a symbol missing from this map is skipped in redraw.
        pieceBitmaps.put("bB", renderDrawable(R.drawable.black_bishop, cellWidth, cellHeight));
        pieceBitmaps.put("bK", renderDrawable(R.drawable.black_king, cellWidth, cellHeight));
        pieceBitmaps.put("bN", renderDrawable(R.drawable.black_knight, cellWidth, cellHeight));
        pieceBitmaps.put("bP", renderDrawable(R.drawable.black_pawn, cellWidth, cellHeight));
        pieceBitmaps.put("bQ", renderDrawable(R.drawable.black_queen, cellWidth, cellHeight));
        pieceBitmaps.put("bR", renderDrawable(R.drawable.black_rook, cellWidth, cellHeight));
        pieceBitmaps.put("wB", renderDrawable(R.drawable.white_bishop, cellWidth, cellHeight));
        pieceBitmaps.put("wK", renderDrawable(R.drawable.white_king, cellWidth, cellHeight));
        pieceBitmaps.put("wN", renderDrawable(R.drawable.white_knight, cellWidth, cellHeight));
        pieceBitmaps.put("wP", renderDrawable(R.drawable.white_pawn, cellWidth, cellHeight));
        pieceBitmaps.put("wQ", renderDrawable(R.drawable.white_queen, cellWidth, cellHeight));
        pieceBitmaps.put("wR", renderDrawable(R.drawable.white_rook, cellWidth, cellHeight));

        // Four pixels larger than a cell, so it overhangs 2 pixels on each side.
        selectBitmap = renderDrawable(R.drawable.select, cellWidth + 4, cellHeight + 4);

        // Looked up in the parent layout; if it is absent, moves are shown without animation.
        animationView = ((ViewGroup) getParent()).findViewById(R.id.animationView);

        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private final class TouchListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event keeps the GestureDetector receiving the rest of
            // the gesture, so onSingleTapUp can fire.
            return onScroll(null, e, 0, 0);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The point is shifted by the view's own position before mapping. A null square means
            // the tap fell outside the 8x8 grid and is not consumed.
            Point xy = screenToSquare(e.getX() - BoardView.this.getX(), e.getY() - BoardView.this.getY());
            if (xy == null) {
                return false;
            } else {
                return onSquareTapped(xy);
            }
        }

    }

}
