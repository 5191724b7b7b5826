package fendevia.player;

import android.content.Context;

import fendevia.playerlog.PlayerLogger;

/**
 * Settings of the video module: context, TextureView or SurfaceView rendering, log printer.
 */
public class PlayerConfig {
    public final Context context;
    public final boolean useTextureView;
    public final PlayerLogger.Printer logPrinter;

    private PlayerConfig(Builder builder) {
        context = builder.context;
        useTextureView = builder.useTextureView;
        logPrinter = builder.logPrinter;
    }

    public static class Builder {
        private Context context;
        private boolean useTextureView;
        private PlayerLogger.Printer logPrinter;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setUseTextureView(boolean useTextureView) {
            this.useTextureView = useTextureView;
            return this;
        }

        public Builder setLogPrinter(PlayerLogger.Printer printer) {
            this.logPrinter = printer;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
