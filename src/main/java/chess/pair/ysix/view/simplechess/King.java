/*
 * Defines the king: its symbol is "wK" or "bK", and isValidMove accepts exactly one step in any of
 * the eight directions, whatever occupies the destination. It rejects two-file moves, because
 * Board.tryCastle performs castling.
 */
package chess.pair.ysix.view.simplechess;

public class King extends Piece {

    private String symbol = "K";

    public King(boolean white) {
        setWhite(white);

        // Before symbol add 'w' for white color and 'b' for black color
        symbol = (white)? "w" + symbol:"b" + symbol;
    }

    @Override
    public boolean isValidMove(int x, int y, int x_to, int y_to, boolean isDestinationEmpty) {
        int x_change = Math.abs(x_to-x);
        int y_change = Math.abs(y_to-y);
        // A zero-length move fails every branch and returns false.
        if (x_change == y_change && x_change == 1 && y_change == 1) {
            return true;
        }
        else if (x_change == 0 && y_change == 1) {
            return true;
        }
        else if (x_change == 1 && y_change == 0) {
            return true;
        }
        else {
            return false;
        }

    }

    @Override
    public String getSymbol() {
        return this.symbol;
    }

}
