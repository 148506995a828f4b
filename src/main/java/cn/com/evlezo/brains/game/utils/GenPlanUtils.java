/*
 * Builds a five-game training plan and publishes it on the default EventBus. run loads the stored
 * games for ability types 1 to 5, then picks one per type in a fixed order, using the built-in
 * Memory, Speed, Attention, Flexibility and Think games as fallbacks. randomGame shuffles a copy
 * of each list and takes the first entry that BrainsUtils.isGameDown accepts. Subscribers receive
 * the List itself, always with five entries in that order.
 */
package cn.com.evlezo.brains.game.utils;

import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.InnerGameUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.application.RKApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 生成训练方案<br>
 * <p>
 * 随机算法<br>
 * 1 客户端全随机<br>
 * 2 每个阶段选择,就随机选择一个阶段下的所有游戏,进行全随机
 */
public class GenPlanUtils implements Runnable {

    /**
     * The per-type lists and the result are overwritten on every run and are read only inside that
     * call.
     */
    private List<GameInfo> memoryGames;

    private List<GameInfo> speedGames;

    private List<GameInfo> attentionGames;

    private List<GameInfo> flexibilityGames;

    private List<GameInfo> thinkGames;

    private List<GameInfo> resultList;

    @Override
    public void run() {

        PersistentUtils _pu = PersistentUtils.getInstance();
        memoryGames = _pu.getGameInfosByAbilityType(1, 1);
        speedGames = _pu.getGameInfosByAbilityType(2, 1);
        attentionGames = _pu.getGameInfosByAbilityType(3, 1);
        flexibilityGames = _pu.getGameInfosByAbilityType(4, 1);
        thinkGames = _pu.getGameInfosByAbilityType(5, 1);

        // Capacity 5 matches the five adds below: index 0 is memory and index 4 is think.
        resultList = new ArrayList<GameInfo>(5);
        // Built-in games looked up by name serve as fallbacks when a type has no stored game or
        // none that is accepted.
        InnerGameUtils _igu = new InnerGameUtils(RKApplication.getInstance());

        resultList.add(randomGame(memoryGames, _igu.getGame("Memory")));
        resultList.add(randomGame(speedGames, _igu.getGame("Speed")));
        resultList.add(randomGame(attentionGames, _igu.getGame("Attention")));
        resultList.add(randomGame(flexibilityGames, _igu.getGame("Flexibility")));
        resultList.add(randomGame(thinkGames, _igu.getGame("Think")));

        // The list is posted as-is, so subscribers receive it by the event type List; each entry
        // is whatever randomGame returned, fallback included.
        EventBus.getDefault().post(resultList);
    }

    /**
     * 从给定的游戏列表随机抽取一个游戏
     */
    private GameInfo randomGame(List<GameInfo> games, GameInfo defaultGame) {
        // Null or empty input skips the shuffle and returns the fallback directly.
        if (games == null || games.isEmpty()) {
            return defaultGame;
        }

        // Shuffling a copy leaves the caller's list order untouched.
        List<GameInfo> gamesCopy = new ArrayList<GameInfo>(games.size());
        gamesCopy.addAll(games);
        Collections.shuffle(gamesCopy);

        //查找第一个可用的游戏
        for (int _index = 0; _index < gamesCopy.size(); _index++) {
            GameInfo _gi = gamesCopy.get(_index);
            // The first game in shuffled order that passes isGameDown wins, which makes every
            // passing game equally likely; if none passes, the fallback is returned unchanged.
            if (BrainsUtils.isGameDown(_gi.gameId, null)) {
                defaultGame = _gi;
                break;
            }
        }

        return defaultGame;
    }
}
