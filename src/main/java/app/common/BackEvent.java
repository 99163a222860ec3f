package app.common;

/**
 * 返回上一页的事件，由 MainActivity 处理
 */
public class BackEvent {
}
