/*
 * The one widget add in progress: the allocated id, the provider's info and the call's result,
 * kept from addWidget's bind step until finishWidgetBind answers.
 */
package bind

import android.appwidget.AppWidgetProviderInfo
import io.flutter.plugin.common.MethodChannel

class PendingWidgetBind(val widgetId: Int, val info: AppWidgetProviderInfo, val callback: MethodChannel.Result)
