package app.edge.bundle;

/**
 * The slot of an edge's path in one lane: the piece of the segment running along the lane and,
 * where the path turns in the lane's cell, the piece of the next segment. Each piece has its
 * depth (segment index) and may get a channel.
 */
public class Slot {
    private final Interval piece;
    private final int depth;
    private Interval turnPiece;
    private int turnDepth = -1;
    private Channel channel;
    private Channel turnChannel;

    Slot(Interval piece, int depth) {
        this.piece = piece;
        this.depth = depth;
    }

    void setTurn(Interval turnPiece, int turnDepth) {
        this.turnPiece = turnPiece;
        this.turnDepth = turnDepth;
    }

    Interval getPiece() {
        return piece;
    }

    int getDepth() {
        return depth;
    }

    Object getTurnPiece() {
        return turnPiece;
    }

    int getTurnDepth() {
        return turnDepth;
    }

    void setChannel(Channel channel) {
        this.channel = channel;
    }

    void setTurnChannel(Channel channel) {
        turnChannel = channel;
    }

    Channel getChannel() {
        return channel;
    }

    Channel getTurnChannel() {
        return turnChannel;
    }
}
