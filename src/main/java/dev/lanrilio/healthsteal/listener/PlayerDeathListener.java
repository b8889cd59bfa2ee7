/*
 * Turns player-versus-player kills into heart transfers through HeartManager and punishes a player
 * whose hearts reach the minimum. Each death must pass a set of filters: the killer is another
 * player, the world is allowed, neither player has the bypass permission, and neither is in
 * creative. It then takes the normal path, where the killer gains and the victim loses. If the
 * killer itself died within 100 ms, it takes the simultaneous path instead, which undoes the first
 * kill and then applies the configured mode. Two maps keyed by the victim's UUID carry state from
 * the first death to the second. Join, quit and respawn handlers keep stored hearts, health and
 * the tab name in step.
 */
package dev.lanrilio.healthsteal.listener;

import dev.lanrilio.healthsteal.HealthSteal;
import dev.lanrilio.healthsteal.manager.HeartManager;
import dev.lanrilio.healthsteal.util.AnimationUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Слушатель событий смерти игроков
 */
public class PlayerDeathListener implements Listener {
    
    private final HealthSteal plugin;
    private final HeartManager heartManager;
    private final AnimationUtil animationUtil;
    
    // Отслеживание одновременных убийств
    private final Map<UUID, Long> recentDeaths = new HashMap<>();
    // Обычное убийство по жертве: убийца и сердца обоих до него, для отмены при одновременном
    private final Map<UUID, NormalKill> recentKills = new HashMap<>();
    /**
     * A snapshot taken before a normal kill changes anything: killerHearts is the killer's count
     * before the gain and victimHearts is the victim's count before the loss. It is stored under
     * the victim's UUID so that a return kill by that victim can restore both counts.
     */
    private record NormalKill(UUID killer, int killerHearts, int victimHearts) {}
    /**
     * The gap is compared with <=, so deaths exactly 100 ms apart still count as simultaneous.
     */
    private static final long SIMULTANEOUS_KILL_THRESHOLD = 100; // мс
    
    public PlayerDeathListener(HealthSteal plugin, HeartManager heartManager) {
        this.plugin = plugin;
        this.heartManager = heartManager;
        this.animationUtil = new AnimationUtil(plugin);
    }
    
    /**
     * HIGHEST priority makes this handler run after handlers registered at lower priorities.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        
        // Проверяем, был ли убийца игроком
        if (killer == null || killer.equals(victim)) {
            return;
        }
        
        // Проверяем, включен ли плагин в этом мире
        if (!isEnabledInWorld(victim.getWorld())) {
            return;
        }
        
        // Проверяем разрешения
        if (killer.hasPermission("healthsteal.bypass") || victim.hasPermission("healthsteal.bypass")) {
            return;
        }
        
        // Проверяем режим игры
        if (killer.getGameMode() == GameMode.CREATIVE || victim.getGameMode() == GameMode.CREATIVE) {
            return;
        }
        
        // This is wall-clock milliseconds, the same clock cleanupOldDeaths compares against.
        long currentTime = System.currentTimeMillis();
        
        // Проверяем одновременное убийство
        if (isSimultaneousKill(killer, victim, currentTime)) {
            // The simultaneous path records nothing in either map for this death.
            handleSimultaneousKill(killer, victim);
            return;
        }
        
        // Записываем время смерти
        recentDeaths.put(victim.getUniqueId(), currentTime);
        // The hearts are read here, before handleNormalKill changes them, so the snapshot holds
        // the counts from before the kill.
        recentKills.put(victim.getUniqueId(), new NormalKill(killer.getUniqueId(),
                heartManager.getHearts(killer), heartManager.getHearts(victim)));
        
        // Обрабатываем обычное убийство
        handleNormalKill(killer, victim);
    }
    
    /**
     * Проверка на одновременное убийство
     */
    private boolean isSimultaneousKill(Player killer, Player victim, long currentTime) {
        // Проверяем, умирал ли убийца недавно
        if (recentDeaths.containsKey(killer.getUniqueId())) {
            // Only the killer's own recent death is looked up. For example, if the killer died at
            // 1000 and the current time is 1080, the gap is 80 and the kill is simultaneous; at
            // 1101 the gap is 101 and it is not.
            long killerDeathTime = recentDeaths.get(killer.getUniqueId());
            if (currentTime - killerDeathTime <= SIMULTANEOUS_KILL_THRESHOLD) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Обработка одновременного убийства
     */
    private void handleSimultaneousKill(Player killer, Player victim) {
        // The mode is upper-cased before the switch, so the config value is matched without regard
        // to case.
        String mode = plugin.getConfig().getString("simultaneous-kill-mode", "BOTH_LOSE");
        
        // Отменяем обычное убийство, уже засчитанное при первой из двух смертей
        NormalKill firstKill = recentKills.remove(killer.getUniqueId());
        // Example with hearts-per-kill 1 and both players at 10: A kills B, leaving A at 11 and B
        // at 9. B then kills A within 100 ms, so this event has killer B and victim A. The stored
        // entry under B names A as its killer, so A is set back to 10 and B to 10.
        if (firstKill != null && firstKill.killer().equals(victim.getUniqueId())) {
            heartManager.setHearts(victim, firstKill.killerHearts());
            heartManager.setHearts(killer, firstKill.victimHearts());
        }
        
        switch (mode.toUpperCase()) {
            case "BOTH_LOSE":
                // No killer is passed, so processHeartLoss only uses the victim.
                processHeartLoss(victim, null);
                processHeartLoss(killer, null);
                if (plugin.getConfig().getBoolean("debug-mode", false)) {
                    plugin.getLogger().info("Одновременное убийство: " + killer.getName() + 
                                          " и " + victim.getName() + " оба потеряли сердце");
                }
                break;
                
            case "BOTH_KEEP":
                // Оба выживают, ничего не происходит
                if (plugin.getConfig().getBoolean("debug-mode", false)) {
                    plugin.getLogger().info("Одновременное убийство: никто не потерял сердце");
                }
                break;
                
            case "FIRST_KILLER_WINS":
                // Первым убил тот, кто умер вторым, то есть жертва этого события
                processHeartGain(victim, killer);
                // Continuing the example, A goes from 10 to 11 and B from 10 to 9, the same result
                // as if only A's kill had counted.
                processHeartLoss(killer, victim);
                break;
                
            // For an unknown mode, the restored counts from above stand, so neither player ends up
            // losing a heart.
            default:
                plugin.getLogger().warning("Неизвестный режим simultaneous-kill-mode: " + mode);
                break;
        }
    }
    
    /**
     * Обработка обычного убийства
     */
    private void handleNormalKill(Player killer, Player victim) {
        // This flag only matters when the killer is already at the maximum.
        boolean countAtMax = plugin.getConfig().getBoolean("count-kills-at-max-hearts", true);
        
        // Проверяем, достиг ли убийца максимума сердец
        if (heartManager.isAtMaxHearts(killer)) {
            if (countAtMax) {
                // Жертва теряет сердце, но убийца его не получает
                processHeartLoss(victim, killer);
                sendMessage(killer, "killer-at-max", 
                           new String[]{"{victim}"}, new String[]{victim.getName()});
            }
            return;
        }
        
        processHeartGain(killer, victim);
        processHeartLoss(victim, killer);
    }
    
    /**
     * Обработка получения сердца убийцей
     */
    private void processHeartGain(Player killer, Player victim) {
        // Gain and loss each read this value separately, so both use the same amount within one
        // kill.
        int heartsPerKill = plugin.getConfig().getInt("hearts-per-kill", 1);
        
        // Увеличиваем сердца убийцы
        int oldHearts = heartManager.getHearts(killer);
        heartManager.addHearts(killer, heartsPerKill);
        // The count is read back from the manager rather than computed as old plus
        // hearts-per-kill, so the message shows what the manager actually stored.
        int newHearts = heartManager.getHearts(killer);
        
        // Отправляем сообщение убийце
        sendMessage(killer, "killer-gained-heart", 
                   new String[]{"{victim}", "{hearts}"}, 
                   new String[]{victim.getName(), String.valueOf(newHearts)});
        
        // Проигрываем звук
        playSound(killer, "on-heart-gain");
        
        // Показываем анимацию
        animationUtil.playHeartGainAnimation(killer);
        
        // Обновляем Tab если нужно
        if (plugin.getConfig().getBoolean("show-hearts-in-tab", true)) {
            updatePlayerTab(killer);
        }
        
        if (plugin.getConfig().getBoolean("debug-mode", false)) {
            plugin.getLogger().info(killer.getName() + " украл " + heartsPerKill + 
                                  " сердце у " + victim.getName() + 
                                  " (" + oldHearts + " -> " + newHearts + ")");
        }
    }
    
    /**
     * Обработка потери сердца жертвой
     */
    private void processHeartLoss(Player victim, Player killer) {
        // The victim loses the same configured amount that a killer gains on the normal path.
        int heartsPerKill = plugin.getConfig().getInt("hearts-per-kill", 1);
        
        // Забираем сердца у жертвы
        int oldHearts = heartManager.getHearts(victim);
        heartManager.removeHearts(victim, heartsPerKill);
        int newHearts = heartManager.getHearts(victim);
        
        // Проверяем, не умирает ли игрок окончательно
        if (heartManager.isAtMinHearts(victim)) {
            handleFinalDeath(victim);
        } else {
            // Отправляем сообщение жертве
            sendMessage(victim, "victim-lost-heart", 
                       new String[]{"{hearts}"}, 
                       new String[]{String.valueOf(newHearts)});
            
            // Проигрываем звук
            playSound(victim, "on-heart-loss");
            
            // Показываем анимацию
            animationUtil.playHeartLossAnimation(victim);
            
            // Обновляем Tab если нужно
            if (plugin.getConfig().getBoolean("show-hearts-in-tab", true)) {
                updatePlayerTab(victim);
            }
        }
        
        if (plugin.getConfig().getBoolean("debug-mode", false)) {
            plugin.getLogger().info(victim.getName() + " потерял " + heartsPerKill + 
                                  " сердце (" + oldHearts + " -> " + newHearts + ")");
        }
    }
    
    /**
     * Обработка финальной смерти
     */
    private void handleFinalDeath(Player player) {
        // Отправляем сообщение о финальной смерти
        sendMessage(player, "final-death-message", null, null);
        
        // Проигрываем звук
        playSound(player, "on-final-death");
        
        // Отправляем глобальное сообщение
        String broadcastMsg = getMessage("broadcast-elimination", 
                                        new String[]{"{player}"}, 
                                        new String[]{player.getName()});
        // An empty or missing broadcast-elimination message turns the server-wide announcement
        // off.
        if (!broadcastMsg.isEmpty()) {
            Bukkit.broadcastMessage(broadcastMsg);
        }
        
        // Применяем наказание
        String punishmentType = plugin.getConfig().getString("punishment-type", "BAN");
        applyPunishment(player, punishmentType);
    }
    
    /**
     * Применение наказания
     */
    private void applyPunishment(Player player, String punishmentType) {
        // Задержка перед наказанием для показа сообщений
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            switch (punishmentType.toUpperCase()) {
                case "BAN":
                    String banReason = ChatColor.translateAlternateColorCodes('&',
                            plugin.getConfig().getString("ban-reason", "Вы потеряли все сердца!"));
                    // The duration is in seconds; for example, 3600 gives an expiry one hour from
                    // now. Zero or a negative value gives a permanent ban with a null expiry.
                    long banDuration = plugin.getConfig().getLong("ban-duration", 0);
                    
                    if (banDuration > 0) {
                        // Бан на время
                        Date expiration = new Date(System.currentTimeMillis() + (banDuration * 1000));
                        // The ban is added by player name, not UUID.
                        Bukkit.getBanList(BanList.Type.NAME).addBan(
                            player.getName(), banReason, expiration, null);
                    } else {
                        // Перманентный бан
                        Bukkit.getBanList(BanList.Type.NAME).addBan(
                            player.getName(), banReason, null, null);
                    }
                    
                    // The kick follows the ban so the player leaves the server straight away with
                    // the same reason text.
                    player.kickPlayer(banReason);
                    break;
                    
                case "SPECTATOR":
                    player.setGameMode(GameMode.SPECTATOR);
                    player.sendMessage(ChatColor.RED + "Вы потеряли все сердца и переведены в режим наблюдателя!");
                    break;
                    
                case "KICK":
                    // The KICK case reuses the ban-reason text as its kick message.
                    String kickReason = ChatColor.translateAlternateColorCodes('&',
                            plugin.getConfig().getString("ban-reason", "Вы потеряли все сердца!"));
                    player.kickPlayer(kickReason);
                    break;
                    
                default:
                    plugin.getLogger().warning("Неизвестный тип наказания: " + punishmentType);
                    break;
            }
        }, 20L); // Задержка 1 секунда
    }
    
    /**
     * Проверка, включен ли плагин в мире
     */
    private boolean isEnabledInWorld(World world) {
        List<String> enabledWorlds = plugin.getConfig().getStringList("enabled-worlds");
        if (enabledWorlds.isEmpty()) {
            return true; // Если список пустой, плагин работает во всех мирах
        }
        // List.contains uses String.equals, so world names must match exactly, including case.
        return enabledWorlds.contains(world.getName());
    }
    
    /**
     * Отправка сообщения игроку
     */
    private void sendMessage(Player player, String key, String[] placeholders, String[] values) {
        String message = getMessage(key, placeholders, values);
        // An empty result means the message key is missing or empty, and then nothing is sent.
        if (!message.isEmpty()) {
            player.sendMessage(message);
        }
    }
    
    /**
     * Получение сообщения из конфигурации
     */
    private String getMessage(String key, String[] placeholders, String[] values) {
        String prefix = plugin.getConfig().getString("messages.prefix", "");
        // An empty string returns before the prefix is added, so setting a key to empty disables
        // that message entirely.
        String message = plugin.getConfig().getString("messages." + key, "");
        
        if (message.isEmpty()) {
            return "";
        }
        
        // Заменяем плейсхолдеры
        if (placeholders != null && values != null) {
            // The loop runs over the placeholders array, so values must be at least as long as
            // placeholders.
            for (int i = 0; i < placeholders.length; i++) {
                message = message.replace(placeholders[i], values[i]);
            }
        }
        
        // The prefix is joined to the message before & codes are translated, so colour codes in
        // both are converted.
        return ChatColor.translateAlternateColorCodes('&', prefix + message);
    }
    
    /**
     * Проигрывание звука игроку
     */
    private void playSound(Player player, String soundKey) {
        if (!plugin.getConfig().getBoolean("sounds.enabled", true)) {
            return;
        }
        
        String soundName = plugin.getConfig().getString("sounds." + soundKey, "");
        if (soundName.isEmpty()) {
            return;
        }
        
        try {
            // valueOf needs the exact enum constant name. A bad name is logged each time this
            // sound would play, rather than being rejected once.
            Sound sound = Sound.valueOf(soundName);
            // The sound plays at volume 1 and pitch 1 at the player's own location, so only that
            // player hears it as a personal cue.
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Неверное имя звука: " + soundName);
        }
    }
    
    /**
     * Обработчик присоединения к серверу
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Инициализируем игрока
        heartManager.initializePlayer(player);
        
        // Обновляем Tab если нужно
        if (plugin.getConfig().getBoolean("show-hearts-in-tab", true)) {
            updatePlayerTab(player);
        }
    }
    
    /**
     * Обработчик выхода с сервера
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        
        // Удаляем из отслеживания смертей
        recentDeaths.remove(player.getUniqueId());
        // Only entries keyed by the quitting player as victim are removed; entries for other
        // players are left as they are.
        recentKills.remove(player.getUniqueId());
        
        // Сохраняем данные если нужно
        if (plugin.getConfig().getBoolean("save-on-quit", true)) {
            // Unlike the autosave timer, this save runs on the thread that delivers the quit
            // event.
            heartManager.saveData();
        }
    }
    
    /**
     * Обработчик респавна
     */
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        // The one-tick delay applies the health after the respawn has finished.
        Player player = event.getPlayer();
        
        // Задержка для корректной установки здоровья
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Проверяем, нужно ли возвращать сердца после смерти
            if (plugin.getConfig().getBoolean("reset-hearts-on-respawn", false)) {
                // setHearts both stores and applies the starting count. The other branch only
                // re-applies health from the stored count without changing it.
                heartManager.setHearts(player, heartManager.getStartingHearts());
            } else {
                // Обновляем здоровье на основе сохраненных данных
                heartManager.updatePlayerHealth(player, heartManager.getHearts(player));
            }
        }, 1L);
    }
    
    /**
     * Обновление имени игрока в Tab
     */
    private void updatePlayerTab(Player player) {
        // With the default format, a player with 10 hearts gets "&c10❤ &f" followed by the name,
        // and the & codes then become colours.
        String format = plugin.getConfig().getString("tab-format", "&c{hearts}❤ &f{player}");
        int hearts = heartManager.getHearts(player);
        
        String displayName = format
                .replace("{hearts}", String.valueOf(hearts))
                .replace("{player}", player.getName());
        
        displayName = ChatColor.translateAlternateColorCodes('&', displayName);
        
        // This changes only the name shown in the player list, not the chat or display name.
        player.setPlayerListName(displayName);
    }
    
    /**
     * Очистка старых записей о смертях
     */
    public void cleanupOldDeaths() {
        long currentTime = System.currentTimeMillis();
        // Only recentDeaths is pruned here. The 1000 ms cutoff is well above the 100 ms window, so
        // no entry that could still trigger a simultaneous kill is removed.
        recentDeaths.entrySet().removeIf(entry ->
                currentTime - entry.getValue() > 1000); // Удаляем записи старше 1 секунды
    }
}
