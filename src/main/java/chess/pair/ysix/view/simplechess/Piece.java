/*
 * Subclasses set the colour through setWhite in their constructor and supply the move shape and
 * the symbol; firstMove is public so callers can clear it after a move.
 */
package chess.pair.ysix.view.simplechess;

/**
 * Base of all pieces: colour, first-move flag, move rule and symbol ("w" or "b" plus a letter).
 */
public abstract class Piece {

    /**
     * True until the piece first moves; read for the pawn's double step and for castling.
     */
    public boolean firstMove = true;

    private boolean white;

    public void setWhite(boolean white) {
        this.white = white;
    }

    public boolean isWhite() {
        return this.white;
    }

    /**
     * Checks shape only: blocking pieces are left to Board.isPathClear, and isDestinationEmpty
     * lets a pawn tell a capture from a plain step.
     */
    public abstract boolean isValidMove(int x, int y, int x_to, int y_to, boolean isDestinationEmpty);

    public abstract String getSymbol();

}
