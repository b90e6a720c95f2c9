/*
 * Unit checks of each piece's move shape and of Board.isPathClear, run against the start position
 * of a fresh Board.
 */
package chess.pair.ysix.view.simplechess;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PieceRulesTest {

    /**
     * JUnit builds a new instance for each test, so each test starts from its own start position
     * even after another test clears squares.
     */
    private final Board board = new Board();

    @Test
    public void pawnStepsDoubleStepsAndCapturesDiagonally() {
        Piece white = board.squares[4][6];
        assertTrue(white.isValidMove(4, 6, 4, 5, true));
        assertTrue(white.isValidMove(4, 6, 4, 4, true));
        assertFalse(white.isValidMove(4, 6, 4, 5, false));
        assertFalse(white.isValidMove(4, 6, 4, 7, true));
        // With isDestinationEmpty false the straight step is refused and the diagonal allowed, so
        // this flag alone decides step versus capture.
        assertTrue(white.isValidMove(4, 6, 5, 5, false));
        assertFalse(white.isValidMove(4, 6, 5, 5, true));
        // Black pawns advance toward higher y, so d7 to d8 is backward and refused.
        assertTrue(board.squares[3][1].isValidMove(3, 1, 3, 3, true));
        assertFalse(board.squares[3][1].isValidMove(3, 1, 3, 0, true));
        white.firstMove = false;
        // Clearing firstMove is what bans the double step.
        assertFalse(white.isValidMove(4, 6, 4, 4, true));
    }

    @Test
    public void eachPieceFollowsItsOwnRule() {
        Piece knight = board.squares[6][7];
        assertTrue(knight.isValidMove(6, 7, 5, 5, true));
        assertTrue(knight.isValidMove(6, 7, 4, 6, false));
        assertFalse(knight.isValidMove(6, 7, 6, 5, true));
        Piece bishop = board.squares[2][7];
        assertTrue(bishop.isValidMove(2, 7, 5, 4, true));
        assertFalse(bishop.isValidMove(2, 7, 2, 5, true));
        Piece rook = board.squares[0][7];
        assertTrue(rook.isValidMove(0, 7, 0, 3, true));
        assertTrue(rook.isValidMove(0, 7, 5, 7, true));
        assertFalse(rook.isValidMove(0, 7, 1, 6, true));
        Piece queen = board.squares[3][7];
        assertTrue(queen.isValidMove(3, 7, 3, 4, true));
        assertTrue(queen.isValidMove(3, 7, 6, 4, true));
        assertTrue(queen.isValidMove(3, 7, 0, 7, true));
        assertFalse(queen.isValidMove(3, 7, 4, 5, true));
        Piece king = board.squares[4][7];
        assertTrue(king.isValidMove(4, 7, 4, 6, true));
        assertTrue(king.isValidMove(4, 7, 5, 6, true));
        assertFalse(king.isValidMove(4, 7, 4, 5, true));
        // Two squares sideways is no king move here; castling goes through Board.tryCastle
        // instead.
        assertFalse(king.isValidMove(4, 7, 6, 7, true));
    }

    @Test
    public void pathsAreBlockedByPiecesInBetweenButKnightsJump() {
        assertTrue(board.isPathClear(6, 7, 5, 5));
        assertFalse(board.isPathClear(0, 7, 0, 3));
        assertFalse(board.isPathClear(2, 7, 5, 4));
        // a1 to e1 is blocked by b1 even though e1 holds white's king; only squares strictly
        // between are checked, as a1 to b1 passing shows.
        assertFalse(board.isPathClear(0, 7, 4, 7));
        assertTrue(board.isPathClear(0, 7, 1, 7));
        board.squares[0][6] = null;
        board.squares[3][6] = null;
        board.squares[1][7] = null;
        assertTrue(board.isPathClear(0, 7, 0, 3));
        assertTrue(board.isPathClear(2, 7, 5, 4));
        assertTrue(board.isPathClear(0, 7, 2, 7));
        // With b1 gone, c1 still blocks the way to d1.
        assertFalse(board.isPathClear(0, 7, 3, 7));
    }

}
