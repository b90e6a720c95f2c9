/*
 * Rook piece whose colour-prefixed symbol is fixed at construction; its move rule accepts any move
 * that keeps the file or the rank.
 */
package chess.pair.ysix.view.simplechess;

/**
 * Symbol is "wR" or "bR"; Board.tryCastle finds rooks by the 'R'.
 */
public class Rook extends Piece {

    private String symbol = "R";

    public Rook(boolean white) {
        setWhite(white);

        // Prefix the symbol with 'w' for white and 'b' for black
        symbol = (white)? "w" + symbol:"b" + symbol;
    }

    /**
     * Any distance along a rank or a file; Board.isPathClear checks the squares in between.
     */
    @Override
    public boolean isValidMove(int x, int y, int x_to, int y_to, boolean isDestinationEmpty) {
        // From (0,7): (0,3) and (5,7) keep one coordinate and pass, while (1,6) changes both and
        // fails.
        return x == x_to || y == y_to;
    }

    @Override
    public String getSymbol() {
        return this.symbol;
    }

}
