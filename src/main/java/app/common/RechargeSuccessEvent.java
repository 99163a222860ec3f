package app.common;

/**
 * 充值成功的事件
 */
public class RechargeSuccessEvent {
}
