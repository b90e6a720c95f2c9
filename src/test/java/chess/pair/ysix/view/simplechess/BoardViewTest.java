/*
 * Robolectric tests that drive the real screen: start launches MainActivity, finds the BoardView,
 * sizes its surface, and each test then taps squares and checks board.squares, whiteToMove and the
 * last MoveHandler log line. Squares are x,y with x the file from the left and y the row from the
 * top, so black starts on rows 0 and 1.
 */
package chess.pair.ysix.view.simplechess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import chess.pair.ysix.game.MainActivity;
import guoji.idqppt.xiangqi.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the app as a user would: MainActivity launched, the surface sized, taps as touch events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardViewTest {

    /**
     * Pixel size of one square; tap aims by it and the bitmap width check expects it.
     */
    private static final int CELL = 100;
    private Activity activity;
    private BoardView view;
    private Board board;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup screen = (ViewGroup) activity.findViewById(android.R.id.content);
        // The BoardView is the first child of the layout root, itself the first child of the
        // content frame; a different layout breaks this cast.
        view = (BoardView) ((ViewGroup) screen.getChildAt(0)).getChildAt(0);
        SurfaceHolder holder = view.getHolder();
        // Calls every registered callback directly so the view learns its size; the height is 20
        // pixels over the board, and tap shifts y by 10 to match.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.TRANSPARENT, 8 * CELL, 8 * CELL + 20);
        }
        board = view.board;
    }

    @After
    public void resetPromotion() {
        // promotionPiece is static and outlives a test, so it is cleared to let the next test
        // promote to the default queen.
        BoardView.promotionPiece = null;
    }

    /** Taps squares given as x, y pairs. */
    private void tap(int... squares) {
        for (int i = 0; i < squares.length; i += 2) {
            long time = SystemClock.uptimeMillis();
            // Aims at the square's centre: for (4,6), x = 450 and y = 600 + 10 + 50 = 660.
            float x = squares[i] * CELL + CELL / 2f;
            float y = squares[i + 1] * CELL + 10 + CELL / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            // Runs main-looper work due within a second, so each tap meets the settled state the
            // previous one left.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private String symbol(int x, int y) {
        return board.squares[x][y] == null ? null : board.squares[x][y].getSymbol();
    }

    private String layout() {
        StringBuilder layout = new StringBuilder();
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Empty squares print as null; the string only serves to compare whole positions
                // before and after refused moves.
                layout.append(symbol(x, y)).append(' ');
            }
        }
        return layout.toString();
    }

    private String lastMove() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MoveHandler");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void launcherShowsStartPositionWithArt() {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        String back = "RNBQKBNR";
        for (int x = 0; x < 8; x++) {
            assertEquals("b" + back.charAt(x), symbol(x, 0));
            assertEquals("bP", symbol(x, 1));
            for (int y = 2; y < 6; y++) {
                assertNull(symbol(x, y));
            }
            assertEquals("wP", symbol(x, 6));
            assertEquals("w" + back.charAt(x), symbol(x, 7));
        }
        for (char kind : "KQRBNP".toCharArray()) {
            Bitmap white = BoardView.pieceBitmaps.get("w" + kind);
            Bitmap black = BoardView.pieceBitmaps.get("b" + kind);
            assertEquals(CELL, white.getWidth());
            // White art is light and black art dark at the centre, and the corner is transparent,
            // for every kind of piece.
            assertTrue(Color.red(white.getPixel(CELL / 2, CELL / 2)) > 200);
            assertTrue(Color.red(black.getPixel(CELL / 2, CELL / 2)) < 60);
            assertEquals(0, Color.alpha(white.getPixel(2, 2)));
        }
    }

    @Test
    public void tapsSelectOnlyPiecesOfTheSideToMove() {
        // Black's pawn is tapped while white is to move and nothing happens; then e4 (empty), e2
        // and d2 are tapped, the second own piece replaces the selection, and d2-d4 is played.
        tap(4, 1, 4, 3);
        assertEquals("bP", symbol(4, 1));
        assertNull(symbol(4, 3));
        tap(4, 4, 4, 6, 3, 6, 3, 4);
        assertEquals("wP", symbol(3, 4));
        assertEquals("wP", symbol(4, 6));
        assertFalse(board.whiteToMove);
    }

    @Test
    public void movesCaptureAndRefusedMovesChangeNothing() {
        tap(4, 6, 4, 4);
        assertEquals("wP", symbol(4, 4));
        assertNull(symbol(4, 6));
        assertFalse(board.whiteToMove);
        assertEquals("e2e4", lastMove());
        ImageView overlay = (ImageView) activity.findViewById(R.id.animationView);
        assertNotNull(overlay.getDrawable());
        assertEquals(View.GONE, overlay.getVisibility());

        String before = layout();
        // a8 to a5 is blocked by a7, and g7 to h3 is no pawn move; both leave position and turn
        // untouched, yet g7 stays selected, so tapping g5 next plays g7-g5.
        tap(0, 0, 0, 3, 6, 1, 7, 5);
        assertEquals(before, layout());
        assertFalse(board.whiteToMove);
        tap(6, 3);
        assertEquals("bP", symbol(6, 3));

        tap(3, 7, 7, 3, 0, 1, 0, 2, 7, 3, 5, 1);
        assertEquals("wQ", symbol(5, 1));
        assertEquals("h5f7", lastMove());
        assertFalse(board.whiteToMove);
    }

    @Test
    public void castlingBothSidesAndRefusedWhenBlocked() {
        // Nf3, Nc6, e3, d6, Be2, Be6: clears f1 and g1 for white, while black's d8 still holds the
        // queen.
        tap(6, 7, 5, 5, 1, 0, 2, 2, 4, 6, 4, 5, 3, 1, 3, 2, 5, 7, 4, 6, 2, 0, 4, 2);
        // Rook tapped before king still castles, and the log records the king's move.
        tap(7, 7, 4, 7);
        assertEquals("wK", symbol(6, 7));
        assertEquals("wR", symbol(5, 7));
        assertNull(symbol(4, 7));
        assertNull(symbol(7, 7));
        assertFalse(board.whiteToMove);
        assertEquals("e1g1", lastMove());

        String before = layout();
        // Queenside is blocked by the queen on d8, so king then rook is refused.
        tap(4, 0, 0, 0);
        assertEquals(before, layout());
        assertFalse(board.whiteToMove);

        // Qd7 clears d8, a2-a3 passes the turn, and king then rook now castles long.
        tap(3, 0, 3, 1, 0, 6, 0, 5, 4, 0, 0, 0);
        assertEquals("bK", symbol(2, 0));
        assertEquals("bR", symbol(3, 0));
        assertNull(symbol(4, 0));
        assertNull(symbol(0, 0));
        assertTrue(board.whiteToMove);
        assertEquals("e8c8", lastMove());
    }

    @Test
    public void enPassantOnlyOnTheVeryNextMove() {
        // e4, a6, e5, f5, h3, d5: black's f-pawn double step is two moves old and the d-pawn's is
        // the latest.
        tap(4, 6, 4, 4, 0, 1, 0, 2, 4, 4, 4, 3, 5, 1, 5, 3, 7, 6, 7, 5, 3, 1, 3, 3);
        String before = layout();
        // Taking the older f-pawn en passant is refused, but e5 stays selected for the next tap.
        tap(4, 3, 5, 2);
        assertEquals(before, layout());
        tap(3, 2);
        assertEquals("wP", symbol(3, 2));
        // The captured d5 pawn is removed from its own square, not from the target square.
        assertNull(symbol(3, 3));
        assertNull(symbol(4, 3));
        assertFalse(board.whiteToMove);
        assertEquals("e5d6", lastMove());
    }

    @Test
    public void pawnsPromoteToTheChosenPiece() {
        tap(7, 6, 7, 4, 0, 1, 0, 2, 7, 4, 7, 3, 0, 2, 0, 3, 7, 3, 7, 2, 0, 3, 0, 4, 7, 2, 6, 1, 0, 4, 0, 5);
        tap(6, 1, 7, 0);
        // With promotionPiece null, gxh8 promotes to a queen of the mover's colour.
        assertEquals("wQ", symbol(7, 0));
        BoardView.promotionPiece = "n";
        // A lowercase "n" still yields a knight in black's colour: a3xb2, g2-g3, then bxa1.
        tap(0, 5, 1, 6, 6, 6, 6, 5, 1, 6, 0, 7);
        assertEquals("bN", symbol(0, 7));
    }

}
