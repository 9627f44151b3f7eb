package com.example.emoteselect.client.treenetwork;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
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
	void halfFilledSourcesAreSkippedAndEmptyDefaultsDisableTheNetwork() throws IOException {
		System.setProperty("tree.supabase.url", "http://127.0.0.1:1");
		TreeNetworkConfig config = TreeNetworkConfig.load(local("http://127.0.0.1:2", ""));
		assertFalse(config.usable());
		assertEquals(Optional.of("missing public Supabase config"), config.disabledReason());
	}

	@Test
	void missingLocalFileGetsATemplateAndJvmPropertiesApply() {
		Path file = dir.resolve("sub/tree-network.properties");
		System.setProperty("tree.supabase.url", "http://127.0.0.1:1");
		System.setProperty("tree.supabase.public_key", "jvm-key");
		assertEquals("jvm-key", TreeNetworkConfig.load(file).publicKey());
		assertTrue(Files.isRegularFile(file));
	}

	@Test
	void secretLookingKeyIsRefused() throws IOException {
		TreeNetworkConfig config = TreeNetworkConfig.load(local("http://127.0.0.1:2", "SB_SECRET_abc"));
		assertEquals("", config.supabaseUrl());
		assertFalse(config.usable());
		assertEquals(Optional.of("unsafe Supabase key rejected"),
			new TreeNetworkConfig("http://127.0.0.1:2", "service_role_x", true, true, false).disabledReason());
	}
}
