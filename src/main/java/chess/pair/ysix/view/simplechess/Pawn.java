package chess.pair.ysix.view.simplechess;

public class Pawn extends Piece {

    private String symbol = "P";

    public Pawn(boolean white) {
        setWhite(white);

        // Before symbol add 'w' for white color and 'b' for black color
        symbol = (white) ? "w" + symbol : "b" + symbol;
    }

    @Override
    public boolean isValidMove(int x, int y, int x_to, int y_to, boolean isDestinationEmpty) {

        // Forward distance: white moves toward lower y, so a move from y 6 to y 4 gives 2.
        int diff = (isWhite())? -(y_to-y):(y_to-y);
        int change = Math.abs(x_to - x);

        // Straight moves need an empty destination and diagonal steps need an occupied one. The
        // double step is allowed only before the first move; isPathClear checks the square passed
        // over.
        if (diff == 1 && change == 0 && isDestinationEmpty) {
            // Normal 1-square move
            return true;
        } else if (change == 1 && diff == 1 && !isDestinationEmpty) {
            // Diagonal capture

            return true;
        } else return firstMove && diff == 2 && change == 0 && isDestinationEmpty;
    }


    @Override
    public String getSymbol() {
        return this.symbol;
    }

}
