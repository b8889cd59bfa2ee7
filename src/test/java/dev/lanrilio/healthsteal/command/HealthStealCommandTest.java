/*
 * Tests the /healthsteal subcommands. Admin, Alice and Bob join before each test. run sends a line
 * as Admin and returns the last message Admin received, which is what most assertions compare.
 */
package dev.lanrilio.healthsteal.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.lanrilio.healthsteal.ServerTestBase;

import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.StandInServer;

class HealthStealCommandTest extends ServerTestBase {
    
    private Player admin;
    private Player alice;
    private Player bob;
    
    @BeforeEach
    void joinPlayers() {
        admin = server.join("Admin", true);
        alice = server.join("Alice", false);
        bob = server.join("Bob", false);
    }
    
    private String run(String command) {
        server.handle("as Admin " + command);
        return last(admin);
    }
    
    @Test
    void helpListsSubcommandsWithArguments() {
        run("healthsteal");
        // Nine lines means the heading plus one line for each of the eight SUBCOMMANDS entries, so
        // adding a subcommand changes this count. Index 3 is set, after the heading, help and get.
        assertEquals(9, admin.messages.size());
        assertEquals("§e/healthsteal set <игрок> <количество>", admin.messages.get(3));
    }
    
    @Test
    void getShowsHeartsOutOfMaximum() {
        assertEquals("§aУ игрока Alice §c10/20❤", run("healthsteal get Alice"));
    }
    
    @ParameterizedTest
    @CsvSource({"set Alice 25, 20", "add Alice 3, 13", "remove Alice 20, 1"})
    void setAddRemoveChangeHeartsWithinLimits(String args, int hearts) {
        assertEquals("§aУ игрока Alice §c" + hearts + "/20❤", run("healthsteal " + args));
        assertEquals(hearts * 2.0, maxHealth(alice));
        assertEquals("§c" + hearts + "❤ §fAlice", alice.getPlayerListName());
    }
    
    @Test
    void topListsHighestFirstWithNamesOrUuid() throws ReflectiveOperationException {
        run("healthsteal set Bob 15");
        // Bob quits, so top has to find his name through the offline player. Three players are
        // stored, so the first row is the third message from the end.
        type("quit Bob");
        run("healthsteal top");
        assertEquals("§e1. §fBob §c15❤", admin.messages.get(admin.messages.size() - 3));
        
        // After the restart the new server has never seen Bob, so top shows his UUID in place of a
        // name.
        server.stop();
        server = new StandInServer(pluginsFolder);
        admin = server.join("Admin", true);
        run("healthsteal top");
        assertEquals("§e1. §f" + bob.getUniqueId() + " §c15❤", admin.messages.get(admin.messages.size() - 3));
    }
    
    @Test
    void resetallGivesOnlinePlayersStartingHearts() {
        run("healthsteal set Alice 15");
        run("healthsteal resetall");
        assertEquals(20.0, maxHealth(alice));
        assertEquals("§c10❤ §fAlice", alice.getPlayerListName());
    }
    
    @Test
    void reloadRereadsConfig() throws Exception {
        YamlConfiguration file = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        // reload must pick up this edit, after which getMaxHearts reports 30.
        file.set("maximum-hearts", 30);
        file.save(dataFile("config.yml"));
        assertEquals("§aКонфигурация и данные игроков перезагружены", run("healthsteal reload"));
        assertEquals(30, heartManager().getMaxHearts());
    }
    
    @Test
    void refusalsChangeNothing() {
        // Bob lacks the admin permission. Every later refusal is sent by Admin, and the final
        // check confirms Bob's 10 hearts are untouched.
        type("as Bob healthsteal set Bob 20");
        assertEquals("§cУ вас нет прав на эту команду!", last(bob));
        assertEquals("§cИгрок Nobody не найден!", run("healthsteal set Nobody 5"));
        assertEquals("§cКоличество должно быть целым числом: x", run("healthsteal add Bob x"));
        assertEquals("§cИспользование: /healthsteal set <игрок> <количество>", run("healthsteal set Bob"));
        assertEquals("§cНеизвестная подкоманда: heal. Список команд: /healthsteal help", run("healthsteal heal"));
        assertEquals(10, heartManager().getHearts(bob));
    }
    
    @Test
    void tabCompletesSubcommandsForAdminsAndOnlineNames() {
        PluginCommand command = server.getPlugin().getCommand("healthsteal");
        // Admins get prefix matches and a non-admin gets none. The second word lists online names
        // starting with "A" in the server's order. top takes no player, so it completes nothing.
        assertEquals(List.of("set"), command.tabComplete(admin, "healthsteal", new String[]{"s"}));
        assertEquals(List.of(), command.tabComplete(bob, "healthsteal", new String[]{"s"}));
        assertEquals(List.of("Admin", "Alice"), command.tabComplete(admin, "healthsteal", new String[]{"get", "A"}));
        assertEquals(List.of(), command.tabComplete(admin, "healthsteal", new String[]{"top", ""}));
    }
}
