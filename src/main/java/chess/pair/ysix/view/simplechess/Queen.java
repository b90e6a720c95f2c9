/*
 * Queen piece whose colour-prefixed symbol is fixed at construction; its move rule joins the
 * rook's straight lines with moves of equal file and rank distance.
 */
package chess.pair.ysix.view.simplechess;

/**
 * Symbol is "wQ" or "bQ", matching the bitmap keys in BoardView.
 */
public class Queen extends Piece {

    private String symbol = "Q";

    public Queen(boolean white) {
        setWhite(white);

        // Prefix the symbol with 'w' for white and 'b' for black
        symbol = (white)? "w" + symbol:"b" + symbol;
    }

    /**
     * Any distance along a rank, a file or a diagonal; Board.isPathClear checks the squares in
     * between.
     */
    @Override
    public boolean isValidMove(int x, int y, int x_to, int y_to, boolean isDestinationEmpty) {
        // From (3,7): (6,4) gives distances 3 and 3, a diagonal, and passes; (4,5) gives 1 and 2
        // and fails.
        return x == x_to || y == y_to || Math.abs(x_to-x) == Math.abs(y_to - y);
    }

    @Override
    public String getSymbol() {
        return this.symbol;
    }

}
