/*
 * Holds the 8x8 piece grid, indexed squares[x][y] with x the file and y the row, along with whose
 * turn it is and the en passant bookkeeping. Black starts on rows 0-1 and white on rows 6-7. The
 * view moves pieces in squares directly; Board supplies path checking, castling and a two-step en
 * passant protocol. After a pawn move is written to the grid, and before whiteToMove flips,
 * tryEnPassant records the passed pawn, its neighbouring capture squares and the target square. On
 * the next move, applyEnPassant uses those stored fields to make the capture.
 */
package chess.pair.ysix.view.simplechess;

public class Board {

    /**
     * Indexed [file][row]; null marks an empty square.
     */
    public Piece[][] squares;
    public boolean whiteToMove = true;

    /**
     * Set only by tryEnPassant; the view clears it when the next move is applied.
     */
    public boolean enPassantAvailable = false;
    /**
     * Square a capturing pawn must move to: the square the two-row pawn passed over.
     */
    public int enPassantTargetX;
    public int enPassantTargetY;
    /**
     * Square of the pawn that may be captured, removed by applyEnPassant.
     */
    public int pawnX;
    public int pawnY;
    /**
     * Square to the left of the passed pawn; a pawn standing here may capture en passant.
     */
    public int leftCandidateX;
    public int leftCandidateY;
    /**
     * Square to the right of the passed pawn. It is only written when the left check did not
     * already return.
     */
    public int rightCandidateX;
    public int rightCandidateY;

    public Board() {
        // Creates the 2D array that will represent the chess board
        squares = new Piece[8][8];
        resetBoard();
    }

    /**
     * Must run after the pawn is placed on (x_to, y_to) and before whiteToMove is flipped. At that
     * point whiteToMove still names the side that just moved, so true means white advanced and a
     * black neighbour may capture. Returns true only for a pawn that moved two rows and has an
     * adjacent opposing pawn on the same row. The left neighbour is tested first.
     */
    public boolean tryEnPassant(int x,int y,int x_to,int y_to) {
        // Recorded on every call, even when the result is false.
        pawnX=x_to;
        pawnY=y_to;
        if (squares[x_to][y_to]==null) {
            return false;
        }
        // Symbols are "wP" and "bP", so the case-insensitive compare is what matches them.
        if (!(squares[x_to][y_to].getSymbol().equalsIgnoreCase("wp") || squares[x_to][y_to].getSymbol().equalsIgnoreCase("bp"))){
            return false;
        }
        if (Math.abs(y_to-y) != 2) {
            return false;
        }
        // On file 0 there is no left neighbour, so this block is skipped and the stored left
        // candidate keeps its previous value.
        if (!(x_to-1 < 0)) {
            leftCandidateX=x_to-1;
            leftCandidateY=y_to;
            if (squares[x_to-1][y_to]!=null) {
                if (squares[x_to-1][y_to].getSymbol().equalsIgnoreCase("wp") && !whiteToMove) {
                    enPassantAvailable=true;
                    enPassantTargetX=x_to;
                    // A black pawn went from row 1 to row 3, passing row 2. Example: black
                    // (3,1)->(3,3) beside a white pawn on (2,3) sets the target to (3,2).
                    enPassantTargetY=2;
                    return true;
                } else if (squares[x_to-1][y_to].getSymbol().equalsIgnoreCase("bp") && whiteToMove) {
                    enPassantAvailable=true;
                    enPassantTargetX=x_to;
                    // A white pawn went from row 6 to row 4, passing row 5.
                    enPassantTargetY=5;
                    return true;
                }
            }
        }
        // On file 7 there is no right neighbour; this mirrors the left check.
        if (!(x_to+1 > 7)) {
            rightCandidateX=x_to+1;
            rightCandidateY=y_to;
            if (squares[x_to+1][y_to]!=null) {
                if (squares[x_to+1][y_to].getSymbol().equalsIgnoreCase("wp") && !whiteToMove) {
                    enPassantAvailable=true;
                    enPassantTargetX=x_to;
                    enPassantTargetY=2;
                    return true;
                } else if (squares[x_to+1][y_to].getSymbol().equalsIgnoreCase("bp") && whiteToMove) {
                    enPassantAvailable=true;
                    enPassantTargetX=x_to;
                    enPassantTargetY=5;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears all 64 squares before placing pieces, so it can restart a game in progress. Queens go
     * on file 3 and kings on file 4. Only the grid is reset; whiteToMove and the en passant fields
     * keep their values.
     */
    public void resetBoard() {

        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                squares[x][y] = null;
            }
        }

        //Set Pawns
        squares[0][1] = new Pawn(false);
        squares[1][1] = new Pawn(false);
        squares[2][1] = new Pawn(false);
        squares[3][1] = new Pawn(false);
        squares[4][1] = new Pawn(false);
        squares[5][1] = new Pawn(false);
        squares[6][1] = new Pawn(false);
        squares[7][1] = new Pawn(false);

//        Set other pieces
        squares[0][0] = new Rook(false);
        squares[1][0] = new Knight(false);
        squares[2][0] = new Bishop(false);
        squares[3][0] = new Queen(false);
        squares[4][0] = new King(false);
        squares[5][0] = new Bishop(false);
        squares[6][0] = new Knight(false);
        squares[7][0] = new Rook(false);

//        Set Pawns
        squares[0][6] = new Pawn(true);
        squares[1][6] = new Pawn(true);
        squares[2][6] = new Pawn(true);
        squares[3][6] = new Pawn(true);
        squares[4][6] = new Pawn(true);
        squares[5][6] = new Pawn(true);
        squares[6][6] = new Pawn(true);
        squares[7][6] = new Pawn(true);

//        Set other pieces
        squares[0][7] = new Rook(true);
        squares[1][7] = new Knight(true);
        squares[2][7] = new Bishop(true);
        squares[3][7] = new Queen(true);
        squares[4][7] = new King(true);
        squares[5][7] = new Bishop(true);
        squares[6][7] = new Knight(true);
        squares[7][7] = new Rook(true);
    }

    /**
     * Tests only the squares strictly between source and destination, never the destination
     * itself, so captures pass. The source square must hold a piece, because its symbol is read
     * first. The diagonal branch counts steps by the row distance and assumes |dx| equals |dy|.
     * Callers get that by checking isValidMove first. Example: (0,7) to (3,7) tests (1,7) and
     * (2,7).
     */
    public boolean isPathClear(int src_x, int src_y, int dest_x, int dest_y) {
        String symbol = squares[src_x][src_y].getSymbol();
        // Knights are the only pieces that can move over other pieces.
        if (symbol.equalsIgnoreCase("wn") || symbol.equalsIgnoreCase("bn")) return true;


        // Step direction along x
        int xMovePath = (dest_x - src_x > 0) ? 1 : ((dest_x - src_x < 0) ? -1 : 0);
        // Step direction along y
        int yMovePath = (dest_y - src_y > 0) ? 1 : ((dest_y - src_y < 0) ? -1 : 0);

        if (dest_y - src_y == 0) {
            // We are moving horizontally
            int x_ = src_x + xMovePath;
            // Runs |dx|-1 times, so an adjacent move checks nothing and returns true.
            for (int i=0; i < Math.abs(dest_x - src_x)-1; i++) {
                if (squares[x_][src_y] != null) {
                    return false;
                }
                else {
                    x_ =x_ + xMovePath;
                }
            }
            return true;
        }
        else if (dest_x - src_x == 0) {
            // We are moving vertically
            int y_ = src_y + yMovePath;
            for (int i=0; i < Math.abs(dest_y - src_y)-1; i++) {
                if (squares[src_x][y_] != null) {
                    return false;
                }
                else {
                    y_ =y_ + yMovePath;
                }
            }
            return true;
        }
        else if (dest_x - src_x != 0 && dest_y - src_y != 0) {
            // We are moving diagonally
            int x_ = src_x + xMovePath;
            int y_ = src_y +  yMovePath;
            for (int i=0; i < Math.abs(dest_y - src_y)-1; i++) {
                if (squares[x_][y_] != null) {
                    return false;
                }
                else {
                    x_ =x_ + xMovePath;
                    y_ = y_ + yMovePath;
                }
            }
            return true;
        }
        return true;

    }




    /**
     * Accepts the king and rook in either tap order. One symbol must contain 'K' and the other
     * 'R', and both firstMove flags must still be set. Colour is not checked here; the view calls
     * this only for two same-coloured pieces. On success it moves both pieces and clears their
     * firstMove flags, but does not flip whiteToMove.
     */
    public boolean tryCastle(int src_x,int src_y,int dest_x,int dest_y) {
        Piece srcPiece = squares[src_x][src_y];
        Piece destPiece = squares[dest_x][dest_y];

        if (srcPiece == null || destPiece == null) return false;

        if (srcPiece.getSymbol().indexOf('K') < 0 && destPiece.getSymbol().indexOf('K') < 0) {
            return false;
        }

        if (srcPiece.getSymbol().indexOf('R') < 0 && destPiece.getSymbol().indexOf('R') < 0) {
            return false;
        }

        if (!(srcPiece.firstMove && destPiece.firstMove)) {
            return false;
        }

        // Check if path is clear between pieces.

        if (!isPathClear(src_x,src_y,dest_x,dest_y)) {
            return false;
        }

        int kingLocation;
        int rookLocation;

        Piece king, rook;

        if (srcPiece.getSymbol().indexOf('K') >= 0) {
            // Black king or white king has been selected
            king = srcPiece;
            rook=  destPiece;
            kingLocation = src_x;
            rookLocation = dest_x;
        }
        else {
            // Black rook or white rook has been selected
            king = destPiece;
            rook = srcPiece;
            kingLocation = dest_x;
            rookLocation = src_x;
            // When the rook was tapped first, the rows are swapped so src_y belongs to the king
            // and dest_y to the rook.
            int tmpY = dest_y;
            dest_y = src_y;
            src_y = tmpY;
        }

        // Distance 3 means the king is on file 4 and the rook on file 7, so the king goes to 6 and
        // the rook to 5. Any other distance is treated as queenside: from files 4 and 0, the king
        // lands on 2 and the rook on 3.
        if (Math.abs(dest_x - src_x) == 3)  {
            // Kingside castle
            squares[kingLocation+2][src_y] = squares[kingLocation][src_y];
            squares[kingLocation][src_y] = null;
            squares[rookLocation-2][dest_y] = squares[rookLocation][dest_y];
            squares[rookLocation][dest_y] = null;
        }
        else {
            // Queenside castle
            squares[kingLocation-2][src_y] = squares[kingLocation][src_y];
            squares[kingLocation][src_y] = null;
            squares[rookLocation+3][dest_y] = squares[rookLocation][dest_y];
            squares[rookLocation][dest_y] = null;

        }

        king.firstMove =false;
        rook.firstMove=false;
        return true;

    }



    /**
     * Succeeds only when the source matches a neighbour square stored by the last tryEnPassant and
     * the destination is the stored target. The captured pawn is taken from pawnX/pawnY, which is
     * beside the destination rather than on it.
     */
    public boolean applyEnPassant(int src_x,int src_y,int dest_x,int dest_y) {
        if (((leftCandidateX==src_x && leftCandidateY==src_y) || (rightCandidateX==src_x && rightCandidateY==src_y)) && (dest_x==enPassantTargetX && dest_y==enPassantTargetY)) {
            // Remove the pawn captured en passant.
            squares[pawnX][pawnY] = null;

            // Apply move.
            squares[dest_x][dest_y] = squares[src_x][src_y];
            // Nullify the source square.
            squares[src_x][src_y] = null;
            return true;
        }
        else {
            return false;
        }
    }



}
