/*
 * The cleanup that WidgetViewFactory gives a placeholder view (kind 2): disposing it has nothing
 * to undo.
 */
package f3;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class e implements Function0<Unit> {
    public final int kind;

    public e(int kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
