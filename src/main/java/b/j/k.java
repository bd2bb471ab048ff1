package b.j;

import app.list.Document2;

/** A node of b.i.B. */
public class k extends Document2 {
}
