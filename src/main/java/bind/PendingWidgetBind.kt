/*
 * The one widget add in progress: the allocated id, the provider's info and the call's result,
 * kept from addWidget's bind step until finishWidgetBind answers.
 */
package bind

class PendingWidgetBind(val widgetId: Int, val info: Any, val callback: Any)
