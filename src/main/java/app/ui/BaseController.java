package app.ui;

/**
 * Base of the controllers that a screen creates to run one part of its work (see
 * app.download.DownloadController).
 */
public abstract class BaseController {
}
