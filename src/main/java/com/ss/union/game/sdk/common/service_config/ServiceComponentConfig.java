package com.ss.union.game.sdk.common.service_config;

public class ServiceComponentConfig extends ComponentConfig {
}
