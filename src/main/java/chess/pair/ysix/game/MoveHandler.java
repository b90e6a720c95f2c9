/*
 * Static sink for applied moves, written to the log under the tag MoveHandler.
 */
package chess.pair.ysix.game;

import android.util.Log;

/**
 * Receives every move that BoardView applies and logs it as file letter and rank, e.g. "e2e4".
 */
public class MoveHandler {

    public static void onMove(int x, int y, int x_to, int y_to) {
        // The leading "" makes + concatenate instead of adding chars; y counts rows from the top,
        // so (7,3,5,1) gives 'h', 8-3=5, 'f', 8-1=7: "h5f7".
        Log.d("MoveHandler", "" + (char) ('a' + x) + (8 - y) + (char) ('a' + x_to) + (8 - y_to));
    }

}
