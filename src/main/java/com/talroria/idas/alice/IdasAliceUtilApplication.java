/*
 * Starts the Spring Boot application from this class, with asynchronous method execution enabled
 * through EnableAsync.
 */
package com.talroria.idas.alice;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

@SpringBootApplication
@EnableAsync
public class IdasAliceUtilApplication {

	public static void main(String[] args) {
		SpringApplication.run(IdasAliceUtilApplication.class, args);
	}
}
