/*
 * Checks where TreeNetworkConfig.load takes the backend URL and public key from. A local
 * properties file holding both keys wins over the JVM properties. A missing file is written as a
 * template while the JVM properties apply. clear() removes both properties so they do not leak
 * into other tests in the same JVM.
 */
package com.example.emoteselect.client.treenetwork;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TreeNetworkConfigTest {
	@TempDir
	Path dir;

	@AfterEach
	void clear() {
		System.clearProperty("tree.supabase.url");
		System.clearProperty("tree.supabase.public_key");
	}

	/**
	 * Writes a file holding both supabase.url and supabase.public_key, the complete case.
	 */
	private Path local(String url, String key) throws IOException {
		Path file = dir.resolve("tree-network.properties");
		Files.writeString(file, "supabase.url=" + url + "\nsupabase.public_key=" + key + "\n");
		return file;
	}

	@Test
	void completeLocalFileWinsOverJvmProperties() throws IOException {
		System.setProperty("tree.supabase.url", "http://127.0.0.1:1");
		System.setProperty("tree.supabase.public_key", "jvm-key");
		TreeNetworkConfig config = TreeNetworkConfig.load(local("http://127.0.0.1:2", "local-key"));
		assertEquals("http://127.0.0.1:2", config.supabaseUrl());
		assertTrue(config.usable());
	}

	@Test
	void missingLocalFileGetsATemplateAndJvmPropertiesApply() {
		Path file = dir.resolve("sub/tree-network.properties");
		System.setProperty("tree.supabase.url", "http://127.0.0.1:1");
		System.setProperty("tree.supabase.public_key", "jvm-key");
		assertEquals("jvm-key", TreeNetworkConfig.load(file).publicKey());
		// The sub folder does not exist beforehand, so load creates the parent folders as well.
		assertTrue(Files.isRegularFile(file));
	}
}
