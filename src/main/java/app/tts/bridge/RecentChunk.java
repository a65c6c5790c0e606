/*
 * Value pair of two long signatures, compared and hashed by both fields together.
 */
package app.tts.bridge;

public final class RecentChunk {
    public final long sigHead;
    public final long sigTail;

    public RecentChunk(long sigHead, long sigTail) {
        this.sigHead = sigHead;
        this.sigTail = sigTail;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecentChunk)) {
            return false;
        }
        RecentChunk recentChunk = (RecentChunk) obj;
        if (this.sigHead == recentChunk.sigHead && this.sigTail == recentChunk.sigTail) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Combines the fields as 31 times the head hash plus the tail hash; for head 1 and tail 2
        // that gives 31 + 2 = 33.
        return Long.hashCode(this.sigTail) + (Long.hashCode(this.sigHead) * 31);
    }

    public final String toString() {
        long head = this.sigHead;
        long tail = this.sigTail;
        // The two values are printed back to back with no separator between them.
        return "RecentChunk(sig=" + head + "" + tail + ")";
    }
}
