package chess.pair.ysix.view.simplechess;

/**
 * Symbol is "wB" or "bB", matching the bitmap keys in BoardView.
 */
public class Bishop extends Piece{

    private String symbol = "B";

    public Bishop(boolean white) {
        setWhite(white);

        // Prefix the symbol with 'w' for white and 'b' for black
        symbol = (white)? "w" + symbol:"b" + symbol;
    }

    /**
     * Diagonal move of any length; Board.isPathClear checks the squares in between.
     */
    @Override
    public boolean isValidMove(int x, int y, int x_to, int y_to, boolean isDestinationEmpty) {
        return Math.abs(x_to-x) == Math.abs(y_to - y);
    }

    @Override
    public String getSymbol() {
        return this.symbol;
    }

}
