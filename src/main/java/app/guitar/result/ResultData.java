package app.guitar.result;

/**
 * 解析后的结果，见 ResultHandler
 */
public class ResultData {
}
