/*
 * The cleanup that WidgetViewFactory gives a placeholder view: disposing it has nothing to undo.
 */
package app.tasks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NoCleanup implements Function0<Unit> {
    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
