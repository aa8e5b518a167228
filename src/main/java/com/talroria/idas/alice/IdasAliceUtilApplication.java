package com.talroria.idas.alice;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class IdasAliceUtilApplication {

	/**
	 * Boots the Spring context. Component scanning starts from this package.
	 */
	public static void main(String[] args) {
		SpringApplication.run(IdasAliceUtilApplication.class, args);
	}
}
