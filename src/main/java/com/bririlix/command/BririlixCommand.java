/*
 * Registers a client-side Brigadier command tree for placing, listing, removing and resending
 * chat-borne holograms, and for setting how they are shown and filtered. Holograms made by add and
 * place go through createAndBroadcast, which stores them in HologramStorage and sends them to
 * server chat as a "." followed by a ZeroWidthProtocol payload. The sync subcommand does not send
 * directly: it fills SYNC_QUEUE, and sendNextSynced drains it one message per
 * HologramStorage.AUTHOR_COOLDOWN_MS. Display settings are written straight into static fields of
 * HologramWorldRenderer, and filter settings into the FilterManager singleton.
 */
package com.bririlix.command;

import com.bririlix.data.Hologram;
import com.bririlix.data.HologramStorage;
import com.bririlix.gui.BririlixScreen;
import com.bririlix.network.ZeroWidthProtocol;
import com.bririlix.render.HologramWorldRenderer;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BririlixCommand {

    // Очередь синхронизации: по одному сообщению за кулдаун автора, чтобы не флудить чат
    private static final java.util.Queue<String> SYNC_QUEUE = new java.util.concurrent.ConcurrentLinkedQueue<>();
    /**
     * Epoch milliseconds of the last queued send; starting at 0 makes the first elapsed-time check
     * pass at once, and it is only read and written in sendNextSynced.
     */
    private static long lastSyncSend = 0;

    /**
     * Both labels get the same tree, so every subcommand exists twice, as in /bririlix add and /m
     * add; the list delete button still always runs /bririlix remove.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(buildBririlixCommand("bririlix"));
        dispatcher.register(buildBririlixCommand("m"));
    }

    /**
     * Each call builds a fresh, independent tree, so the two registrations share no builder
     * objects, only the static state they write.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildBririlixCommand(String label) {
        return Commands.literal(label)
                // Создание метки на уровне глаз игрока
                .then(Commands.literal("add")
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(context -> {
                                    Minecraft mc = Minecraft.getInstance();
                                    // Returning 0 with no message tells Brigadier the command
                                    // failed; this happens when no local player exists yet.
                                    if (mc.player == null) return 0;

                                    String text = StringArgumentType.getString(context, "text");
                                    // The player's display name is both the stored author and the
                                    // key for the cooldown check below.
                                    String author = mc.player.getName().getString();

                                    // Проверка антиспама
                                    if (!HologramStorage.getInstance().canAcceptFromAuthor(author)) {
                                        context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §cПодождите перед созданием новой метки (кулдаун 3 сек)!"));
                                        return 0;
                                    }

                                    // X and Z are the feet position and Y is eye height, so the
                                    // label floats at head level exactly where the player stands.
                                    double x = mc.player.getX();
                                    double y = mc.player.getEyeY();
                                    double z = mc.player.getZ();

                                    createAndBroadcast(context.getSource(), mc, x, y, z, text, author);
                                    return 1;
                                })))
                // Установка в блоке взгляда с учетом дальности
                .then(Commands.literal("place")
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(context -> {
                                    Minecraft mc = Minecraft.getInstance();
                                    if (mc.player == null) return 0;

                                    String text = StringArgumentType.getString(context, "text");
                                    String author = mc.player.getName().getString();

                                    if (!HologramStorage.getInstance().canAcceptFromAuthor(author)) {
                                        context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §cПодождите перед созданием новой метки (кулдаун 3 сек)!"));
                                        return 0;
                                    }

                                    // По умолчанию метка ставится на 2.5 блока вперед по взгляду
                                    Vec3 look = mc.player.getViewVector(1.0f);
                                    // Fallback position 2.5 blocks along the view vector from the
                                    // eyes; looking straight north, the vector (0, 0, -1) puts the
                                    // label 2.5 blocks north at eye height. It is kept whenever
                                    // the block branch below does not apply.
                                    double x = mc.player.getX() + look.x * 2.5;
                                    double y = mc.player.getEyeY() + look.y * 2.5;
                                    double z = mc.player.getZ() + look.z * 2.5;

                                    // Only a block under the crosshair is used; an entity hit, a
                                    // miss or a null result keeps the fallback.
                                    if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
                                        BlockHitResult blockHit = (BlockHitResult) mc.hitResult;
                                        // Проверяем, находится ли блок, на который мы смотрим, в пределах 15 блоков от игрока
                                        if (blockHit.getBlockPos().distToCenterSqr(mc.player.position()) <= 15.0 * 15.0) {
                                            Vec3 hitVec = blockHit.getLocation();
                                            Direction face = blockHit.getDirection();

                                            // On a top face hitVec.y is the block's upper surface,
                                            // so the label is lifted 1.5 blocks above it.
                                            if (face == Direction.UP) {
                                                x = hitVec.x;
                                                y = hitVec.y + 1.5;
                                                z = hitVec.z;
                                            } else if (face == Direction.DOWN) {
                                                // On a bottom face the label hangs 0.5 below the
                                                // underside.
                                                x = hitVec.x;
                                                y = hitVec.y - 0.5;
                                                z = hitVec.z;
                                            } else {
                                                // For side faces getStepX and getStepZ are -1, 0 or
                                                // 1 along the face normal, so the label is pushed
                                                // 0.15 out of the face; hitting an east face at x =
                                                // 10.0 gives x = 10.15, keeping the text off the
                                                // surface while Y stays at the hit point.
                                                x = hitVec.x + face.getStepX() * 0.15;
                                                y = hitVec.y;
                                                z = hitVec.z + face.getStepZ() * 0.15;
                                            }
                                        }
                                    }

                                    createAndBroadcast(context.getSource(), mc, x, y, z, text, author);
                                    return 1;
                                })))
                // Переключение глобальной видимости
                .then(Commands.literal("toggle")
                        .executes(context -> {
                            // Only flips a static render flag; stored holograms are not touched,
                            // and nothing here saves the setting.
                            HologramWorldRenderer.isVisible = !HologramWorldRenderer.isVisible;
                            String status = HologramWorldRenderer.isVisible ? "§aВКЛЮЧЕНА" : "§cВЫКЛЮЧЕНА (Режим скрытности)";
                            context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §fВидимость 3D-надписей: " + status));
                            return 1;
                        }))
                // Настройка радиуса обнаружения
                .then(Commands.literal("range")
                        .then(Commands.argument("meters", DoubleArgumentType.doubleArg(2.0, 128.0))
                                .executes(context -> {
                                    double range = DoubleArgumentType.getDouble(context, "meters");
                                    HologramWorldRenderer.renderDistance = range;
                                    context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §aДальность обнаружения меток установлена на: §e" + range + "м"));
                                    return 1;
                                })))
                // Настройка визуального стиля
                .then(Commands.literal("style")
                        .then(Commands.literal("clean")
                                .executes(context -> {
                                    // Each style literal only swaps the static enum the renderer
                                    // reads; the three branches differ only in value and message.
                                    HologramWorldRenderer.currentStyle = HologramWorldRenderer.RenderStyle.CLEAN;
                                    context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §aСтиль отображения: §bКРИСТАЛЬНЫЙ НЕОН §7(без теней и рамок)"));
                                    return 1;
                                }))
                        .then(Commands.literal("shadow")
                                .executes(context -> {
                                    HologramWorldRenderer.currentStyle = HologramWorldRenderer.RenderStyle.SHADOW;
                                    context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §aСтиль отображения: §eВАНИЛЬНЫЕ ТЕНИ §7(с мягкой 1px тенью)"));
                                    return 1;
                                }))
                        .then(Commands.literal("box")
                                .executes(context -> {
                                    HologramWorldRenderer.currentStyle = HologramWorldRenderer.RenderStyle.BOX;
                                    context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §aСтиль отображения: §6ПОДЛОЖКА §7(с темной рамкой)"));
                                    return 1;
                                })))
                // Список активных меток
                .then(Commands.literal("list")
                        .executes(context -> {
                            Minecraft mc = Minecraft.getInstance();
                            if (mc.player == null) return 0;

                            // Reads the whole local store; nothing here filters by distance,
                            // visibility or filter mode.
                            java.util.Collection<Hologram> all = HologramStorage.getInstance().getAll();
                            // An empty store counts as success (1), unlike a missing player, which
                            // returns 0.
                            if (all.isEmpty()) {
                                context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §cСписок активных меток пуст."));
                                return 1;
                            }

                            context.getSource().sendSystemMessage(Component.literal("§6=== Список Тайных Меток (" + all.size() + ") ==="));
                            Vec3 pos = mc.player.position();

                            for (Hologram holo : all) {
                                // Distance is measured from the player's feet position and printed
                                // with one decimal.
                                double dist = holo.distanceTo(pos.x, pos.y, pos.z);
                                MutableComponent line = Component.literal(String.format("§e[#%s] §f\"%s\" §7от §b%s §7(§a%.1fm§7) ", holo.getId(), holo.getText(), holo.getAuthor(), dist));
                                
                                // Кликабельная кнопка удаления для списка
                                MutableComponent deleteBtn = Component.literal("§c[УДАЛИТЬ]")
                                        .withStyle(style -> style
                                                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/bririlix remove " + holo.getId()))
                                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("§cКликните, чтобы удалить"))));
                                
                                line.append(deleteBtn);
                                context.getSource().sendSystemMessage(line);
                            }
                            return 1;
                        }))
                // Удаление по ID
                .then(Commands.literal("remove")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(context -> {
                                    String id = StringArgumentType.getString(context, "id");
                                    // removeHologram reports whether the id existed; both outcomes
                                    // still return 1 and differ only in the message.
                                    boolean removed = HologramStorage.getInstance().removeHologram(id);
                                    if (removed) {
                                        context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §aМетка §e#" + id + " §aудалена из памяти."));
                                    } else {
                                        context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §cМетка с ID §e#" + id + " §cне найдена."));
                                    }
                                    return 1;
                                })))
                // Открытие меню
                .then(Commands.literal("gui")
                        .executes(context -> {
                            // tell queues the screen change as a separate client task instead of
                            // calling setScreen inside the command handler, so it runs after
                            // command execution has returned.
                            Minecraft.getInstance().tell(() -> Minecraft.getInstance().setScreen(new BririlixScreen()));
                            return 1;
                        }))
                .then(Commands.literal("menu")
                        .executes(context -> {
                            Minecraft.getInstance().tell(() -> Minecraft.getInstance().setScreen(new BririlixScreen()));
                            return 1;
                        }))
                // Подбор тайного ключа по паролю через команду
                .then(Commands.literal("unlock")
                        .then(Commands.argument("password", StringArgumentType.greedyString())
                                .executes(context -> {
                                    String password = StringArgumentType.getString(context, "password");
                                    // The returned count chooses between the two messages; both
                                    // branches return 1, so a zero count is not a command failure.
                                    int unlockedCount = com.bririlix.crypto.KeyStorage.getInstance().unlockAllWithPassword(password);
                                    if (unlockedCount > 0) {
                                        context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §aУспішно розшифровано міток: §e" + unlockedCount + "§a!"));
                                    } else {
                                        context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §eПароль додано до ключів (зашифрованих міток з цим паролем поруч не знайдено)."));
                                    }
                                    return 1;
                                })))
                // Фильтрация
                .then(Commands.literal("filter")
                        .then(Commands.literal("off")
                                .executes(context -> {
                                    // The mode setters only change FilterManager's mode; whitelist
                                    // and blacklist contents stay as they are.
                                    com.bririlix.filter.FilterManager.getInstance().setMode(com.bririlix.filter.FilterManager.FilterMode.OFF);
                                    context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §fРежим фільтрації: §7Вимкнено (видно всіх)"));
                                    return 1;
                                }))
                        .then(Commands.literal("whitelist")
                                .executes(context -> {
                                    com.bririlix.filter.FilterManager.getInstance().setMode(com.bririlix.filter.FilterManager.FilterMode.WHITELIST);
                                    context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §fРежим фільтрації: §aБілий список (тільки свої)"));
                                    return 1;
                                }))
                        .then(Commands.literal("blacklist")
                                .executes(context -> {
                                    com.bririlix.filter.FilterManager.getInstance().setMode(com.bririlix.filter.FilterManager.FilterMode.BLACKLIST);
                                    context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §fРежим фільтрації: §cЧорний список (блокувати)"));
                                    return 1;
                                })))
                .then(Commands.literal("white")
                        .then(Commands.literal("add")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(context -> {
                                            // The name is passed exactly as typed, as one word; no
                                            // lookup of online players happens here.
                                            String name = StringArgumentType.getString(context, "player");
                                            com.bririlix.filter.FilterManager.getInstance().addToWhitelist(name);
                                            context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §aГравець §e" + name + " §aдоданий у Білий список."));
                                            return 1;
                                        })))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(context -> {
                                            String name = StringArgumentType.getString(context, "player");
                                            com.bririlix.filter.FilterManager.getInstance().removeFromWhitelist(name);
                                            context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §eГравець §e" + name + " §eвиданений з Білого списку."));
                                            return 1;
                                        })))
                        .then(Commands.literal("list")
                                .executes(context -> {
                                    // The list is shown by string concatenation, so its format
                                    // comes from the collection's own toString.
                                    context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §aБілий список: §f" + com.bririlix.filter.FilterManager.getInstance().getWhitelist()));
                                    return 1;
                                })))
                .then(Commands.literal("black")
                        .then(Commands.literal("add")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(context -> {
                                            String name = StringArgumentType.getString(context, "player");
                                            com.bririlix.filter.FilterManager.getInstance().addToBlacklist(name);
                                            context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §cГравець §e" + name + " §cдоданий у Чорний список."));
                                            return 1;
                                        })))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(context -> {
                                            String name = StringArgumentType.getString(context, "player");
                                            com.bririlix.filter.FilterManager.getInstance().removeFromBlacklist(name);
                                            context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §eГравець §e" + name + " §eвиданений з Чорного списку."));
                                            return 1;
                                        })))
                        .then(Commands.literal("list")
                                .executes(context -> {
                                    context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §cЧорний список: §f" + com.bririlix.filter.FilterManager.getInstance().getBlacklist()));
                                    return 1;
                                })))
                // Полная очистка памяти меток
                .then(Commands.literal("clear")
                        .executes(context -> {
                            // Clears only local memory; nothing is sent to chat and holograms
                            // already broadcast are unaffected elsewhere.
                            HologramStorage.getInstance().clear();
                            context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §cВсе сохраненные метки очищены из памяти."));
                            return 1;
                        }))
                // Синхронизация сохраненных меток обратно в сеть
                .then(Commands.literal("sync")
                        .executes(context -> {
                            Minecraft mc = Minecraft.getInstance();
                            // Needs both a player and a server connection; otherwise it fails
                            // quietly with 0.
                            if (mc.player == null || mc.getConnection() == null) return 0;
                            
                            java.util.Collection<Hologram> all = HologramStorage.getInstance().getAll();
                            // The count announced is every stored hologram, including ones later
                            // skipped for a missing password or rejected for length, so it can
                            // exceed what is queued.
                            context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §eСинхронизация " + all.size() + " меток в сеть..."));
                            
                            for (Hologram holo : all) {
                                // Секретная метка хранится открытой: в сеть она уходит снова зашифрованной
                                if (!holo.isEncrypted() && holo.getKeyHash() != 0) {
                                    String password = com.bririlix.crypto.KeyStorage.getInstance().findPassword(holo.getKeyHash());
                                    // Without a stored password for that hash the hologram is
                                    // skipped silently: it is neither queued nor reported.
                                    if (password == null) continue;
                                    // The rebuilt copy keeps id, position, author, timestamp and
                                    // keyHash and sets the encrypted flag; only the loop variable
                                    // is replaced, so the stored plain-text hologram is left
                                    // unchanged.
                                    holo = new Hologram(holo.getId(), holo.getX(), holo.getY(), holo.getZ(), com.bririlix.crypto.CipherUtil.encrypt(holo.getText(), password), holo.getAuthor(), holo.getTimestamp(), true, holo.getKeyHash());
                                }
                                // Uses the same "." prefix and 256-character check as
                                // createAndBroadcast, counting the UTF-16 length of the encoded
                                // string.
                                String payload = "." + ZeroWidthProtocol.encodeHologram(holo);
                                if (payload.length() <= 256) {
                                    // Queued instead of sent so sendNextSynced can spread the
                                    // messages out over time.
                                    SYNC_QUEUE.add(payload);
                                } else {
                                    context.getSource().sendSystemMessage(Component.literal("§7[§bBririlix§7] §cМетка #" + holo.getId() + " слишком длинная для чата и не отправлена."));
                                }
                            }
                            return 1;
                        }));
    }

    /**
     * Shared by add and place once the position is chosen and the cooldown has passed; it stores
     * first, then sends, then confirms.
     */
    private static void createAndBroadcast(CommandSourceStack source, Minecraft mc, double x, double y, double z, String text, String author) {
        // Автоматическая обрезка текста до 120 символов перед отправкой в сеть
        if (text.length() > 120) {
            text = text.substring(0, 120);
            source.sendSystemMessage(Component.literal("§7[§bBririlix§7] §eТекст сокращен до сетевого лимита (120 симв.)"));
        }

        // 1. Создаем голограмму локально
        Hologram holo = new Hologram(x, y, z, text, author);
        // Stored before sending, so the hologram exists locally even when the chat send below is
        // skipped.
        HologramStorage.getInstance().addHologram(holo);

        // 2. Кодируем метку в тайный ZWC-пакет
        String encoded = ZeroWidthProtocol.encodeHologram(holo);

        // 3. Отправляем в общий чат сервера с точкой '.' в начале, если сообщение укладывается в 256 символов
        String finalMsg = "." + encoded;
        // Three outcomes: short enough and connected means sent; too long means a local-only
        // warning; short enough but without a connection means nothing is sent and no warning is
        // shown, yet the success message below still appears.
        if (finalMsg.length() <= 256 && mc.getConnection() != null) {
            mc.getConnection().sendChat(finalMsg);
        } else if (finalMsg.length() > 256) {
            source.sendSystemMessage(Component.literal("§7[§bBririlix§7] §cМетка слишком длинная для чата: она сохранена только у вас."));
        }

        // 4. Отправляем игроку локальное подтверждение с ID метки
        source.sendSystemMessage(Component.literal("§7[§bBririlix§7] §aТайная метка оставлена! ID: §e#" + holo.getId() + " §7на [X: " + (int)x + " Y: " + (int)y + " Z: " + (int)z + "]"));
    }

    // Отправляет следующую метку из очереди синхронизации (вызывается каждый тик клиента)
    public static void sendNextSynced(Minecraft mc) {
        // The checks run in order: empty queue, missing connection, then too little time since the
        // last send.
        long now = System.currentTimeMillis();
        if (SYNC_QUEUE.isEmpty() || mc.getConnection() == null || now - lastSyncSend < HologramStorage.AUTHOR_COOLDOWN_MS) return;
        // The timestamp moves only when a message is really sent, so an empty queue or lost
        // connection does not push back the next send.
        lastSyncSend = now;
        // The queue was checked as non-empty just above, and one entry leaves per cooldown window,
        // so a sync of five holograms takes at least four windows to finish.
        mc.getConnection().sendChat(SYNC_QUEUE.poll());
    }
}
