/*
 * Defines the knight: its symbol is "wN" or "bN", and isValidMove accepts the two-by-one L shape
 * in any direction. Board.isPathClear returns true for knights, so pieces in between never block
 * them.
 */
package chess.pair.ysix.view.simplechess;

public class Knight extends Piece{

    private String symbol = "N";

    public Knight(boolean white) {
        setWhite(white);

        // Before symbol add 'w' for white color and 'b' for black color
        symbol = (white)? "w" + symbol:"b" + symbol;
    }

    @Override
    public boolean isValidMove(int x, int y, int x_to, int y_to, boolean isDestinationEmpty) {
        int x_change = Math.abs(x_to-x);
        int y_change = Math.abs(y_to-y);
        if (x_change == 2 && y_change == 1) {
            return true;
        }
        else if (x_change == 1 && y_change == 2) {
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
