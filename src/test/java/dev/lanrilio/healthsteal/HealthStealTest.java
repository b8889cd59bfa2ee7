package dev.lanrilio.healthsteal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.BanList;
import org.bukkit.GameMode;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.StandInServer;

class HealthStealTest extends ServerTestBase {
    
    /**
     * The plugin puts this prefix before its kill and elimination messages. Command replies and
     * the spectator notice are compared without it.
     */
    private static final String PREFIX = "§8[§cHealthSteal§8] ";
    
    @Test
    void enableWritesFilesAndRegistersCommandAndDisableSaves() {
        assertTrue(dataFile("config.yml").exists());
        assertTrue(dataFile("playerdata.yml").exists());
        Player alice = server.join("Alice", true);
        // The second join argument grants the admin permission, which this get needs.
        type("as Alice healthsteal get Alice");
        assertEquals("§aУ игрока Alice §c10/20❤", last(alice));
        // Joining writes nothing to playerdata.yml. The count reaches the file only when the
        // stopping server lets the plugin save.
        assertNull(stored(alice));
        
        server.stop();
        assertEquals("10", stored(alice));
    }
    
    @Test
    void joinGivesStartingHeartsAndRestartKeepsStoredHearts() throws ReflectiveOperationException {
        Player alice = server.join("Alice", false);
        // 10 starting hearts give 20.0 max health at two points per heart. The 13 hearts after the
        // restart give 26.0.
        assertEquals(20.0, maxHealth(alice));
        assertEquals("§c10❤ §fAlice", alice.getPlayerListName());
        heartManager().setHearts(alice, 13);
        
        server.stop();
        // The new server uses the same plugins folder, so it reads back the playerdata.yml saved
        // by stop.
        server = new StandInServer(pluginsFolder);
        Player returning = server.join("Alice", false);
        assertEquals(26.0, maxHealth(returning));
        assertEquals("§c13❤ §fAlice", returning.getPlayerListName());
    }
    
    @Test
    void killStealsHeartWithMessagesSoundsAndParticles() throws Exception {
        Player alice = server.join("Alice", false);
        Player bob = server.join("Bob", false);
        type("kill Alice Bob");
        
        // Alice goes from 10 to 11 hearts (22.0) and Bob from 10 to 9 (18.0).
        assertEquals(22.0, maxHealth(alice));
        assertEquals(18.0, maxHealth(bob));
        assertEquals(PREFIX + "§aВы украли сердце у §fBob§a! Теперь у вас §c11❤", last(alice));
        assertEquals(PREFIX + "§cВы потеряли сердце! Осталось §f9❤", last(bob));
        assertEquals("§c9❤ §fBob", bob.getPlayerListName());
        assertEquals(Sound.ENTITY_PLAYER_HURT, bob.lastSound);
        
        // Particles are counted only after pending async tasks finish and one more tick has
        // passed.
        server.getScheduler().awaitAsync();
        ticks(1);
        World world = alice.getWorld();
        // Сердце из 50 точек, залп тотема из 20 и кольцо из 30
        assertEquals(100, world.getParticleCount(Particle.HEART));
        assertEquals(50, world.getParticleCount(Particle.TOTEM));
        assertEquals(20, world.getParticleCount(Particle.DAMAGE_INDICATOR));
        assertEquals(15, world.getParticleCount(Particle.SMOKE_NORMAL));
    }
    
    @Test
    void killerAtMaximumTakesHeartOnlyWhenCountingKillsAtMax() {
        // With a maximum of 10, Alice is already at the limit. The kill leaves her at 10, but Bob
        // still drops to 9.
        config().set("maximum-hearts", 10);
        Player alice = server.join("Alice", false);
        Player bob = server.join("Bob", false);
        type("kill Alice Bob");
        assertEquals(10, heartManager().getHearts(alice));
        assertEquals(9, heartManager().getHearts(bob));
        assertEquals(PREFIX + "§eУ вас максимум сердец, но §fBob §eвсё равно потерял сердце", last(alice));
        
        // With this setting off, the second kill takes nothing, and Bob stays at 9.
        config().set("count-kills-at-max-hearts", false);
        type("kill Alice Bob");
        assertEquals(10, heartManager().getHearts(alice));
        assertEquals(9, heartManager().getHearts(bob));
    }
    
    @ParameterizedTest
    @CsvSource({"BOTH_LOSE, 9, 9", "both_keep, 10, 10", "FIRST_KILLER_WINS, 11, 9", "NOBODY_WINS, 10, 10"})
    void simultaneousKillFollowsMode(String mode, int aliceHearts, int bobHearts) {
        config().set("simultaneous-kill-mode", mode);
        Player alice = server.join("Alice", false);
        Player bob = server.join("Bob", false);
        type("kill Alice Bob", "kill Bob Alice");
        assertEquals(aliceHearts, heartManager().getHearts(alice));
        assertEquals(bobHearts, heartManager().getHearts(bob));
    }
    
    /**
     * Sets the victim to 2 hearts, which one kill by Alice turns into a final death. Alice must
     * already be online.
     */
    private Player eliminate(String name) {
        Player victim = server.join(name, false);
        heartManager().setHearts(victim, 2);
        type("kill Alice " + name);
        return victim;
    }
    
    @Test
    void finalDeathBansOneSecondLater() {
        config().set("ban-duration", 60);
        Player alice = server.join("Alice", false);
        Player bob = eliminate("Bob");
        assertTrue(bob.messages.contains(PREFIX + "§4Вы потеряли последнее сердце!"));
        assertEquals(PREFIX + "§4Bob §cпотерял все сердца и выбыл!", last(alice));
        assertEquals(Sound.ENTITY_WITHER_DEATH, bob.lastSound);
        
        ticks(19);
        assertTrue(bob.isOnline());
        ticks(1);
        assertFalse(bob.isOnline());
        BanList.Ban ban = server.getBanList().getBan("Bob");
        assertEquals("Вы потеряли все сердца!", ban.reason());
        assertTrue(ban.expires().getTime() > System.currentTimeMillis() + 55_000);
        // join returns null while the player is banned.
        assertNull(server.join("Bob", false));
    }
    
    @Test
    void finalDeathMakesSpectatorOrKicks() {
        server.join("Alice", false);
        config().set("punishment-type", "SPECTATOR");
        Player bob = eliminate("Bob");
        // Twenty ticks cover the one-second delay before the punishment, as in the ban test.
        ticks(20);
        assertEquals(GameMode.SPECTATOR, bob.getGameMode());
        assertEquals("§cВы потеряли все сердца и переведены в режим наблюдателя!", last(bob));
        
        config().set("punishment-type", "KICK");
        Player carol = eliminate("Carol");
        ticks(20);
        assertFalse(carol.isOnline());
        // Unlike a ban, a kick lets Carol join again at once.
        assertNotNull(server.join("Carol", false));
    }
    
    @Test
    void killChangesNothingOutsideEnabledWorldsWithBypassInCreativeOrWithoutKiller() {
        Player alice = server.join("Alice", false);
        Player bob = server.join("Bob", false);
        config().set("enabled-worlds", List.of("arena"));
        type("kill Alice Bob");
        config().set("enabled-worlds", List.of());
        type("perm Bob healthsteal.bypass", "kill Alice Bob");
        // Dropping the bypass again leaves creative mode as the only reason the next kill changes
        // nothing.
        bob.permissions.clear();
        type("gamemode Alice creative", "kill Alice Bob", "gamemode Alice survival", "kill Bob Bob");
        bob.killer = null;
        server.getPluginManager().callEvent(new PlayerDeathEvent(bob));
        
        assertEquals(10, heartManager().getHearts(alice));
        assertEquals(10, heartManager().getHearts(bob));
    }
    
    @Test
    void respawnRestoresMaxHealthFromHeartsOrResetsHearts() {
        server.join("Alice", false);
        Player bob = server.join("Bob", false);
        // After losing a heart, Bob respawns and keeps the lowered maximum of 18.0, checked one
        // tick later.
        type("kill Alice Bob", "respawn Bob");
        ticks(1);
        assertEquals(18.0, maxHealth(bob));
        
        // With reset on, respawning brings Bob back to the starting 10 hearts.
        config().set("reset-hearts-on-respawn", true);
        type("respawn Bob");
        ticks(1);
        assertEquals(10, heartManager().getHearts(bob));
        assertEquals(20.0, maxHealth(bob));
    }
    
    @Test
    void quitAndAutosaveWriteHearts() throws Exception {
        Player alice = server.join("Alice", false);
        type("quit Alice");
        assertEquals("10", stored(alice));
        
        // With save-on-quit off, Bob's count can reach the file only through the autosave. The
        // autosave fires at tick 6000 (five minutes at 20 ticks a second) and not one tick
        // earlier.
        config().set("save-on-quit", false);
        Player bob = server.join("Bob", false);
        ticks(5999);
        server.getScheduler().awaitAsync();
        assertNull(stored(bob));
        ticks(1);
        server.getScheduler().awaitAsync();
        assertEquals("10", stored(bob));
    }
}
