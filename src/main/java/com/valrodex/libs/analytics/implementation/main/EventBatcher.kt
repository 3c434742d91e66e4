package com.valrodex.libs.analytics.implementation.main

import com.valrodex.libs.analytics.implementation.main.networking.HoneycombSignal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EventBatcher(
    batchInterval: Long = BATCH_ELAPSE_TIME,
    private val maxBatchSize: Int = MAX_BATCH_SIZE,
) {
    private val scope = CoroutineScope(Dispatchers.IO)
    private val mutex = Mutex()
    private var mCurrentBatch: MutableList<HoneycombSignal> = mutableListOf()

    /**
     * Replay 1 gives new subscribers the latest batch; 10 more batches buffer before emit
     * suspends.
     */
    private val mBatchedEventFlow = MutableSharedFlow<List<HoneycombSignal>>(1, 10)
    val batchedEventFlow: SharedFlow<List<HoneycombSignal>> = mBatchedEventFlow

    // Channel to sync. event adding of the batch
    private val mEventFlowChannel = Channel<HoneycombSignal>(Channel.UNLIMITED)

    companion object {
        private const val BATCH_ELAPSE_TIME = 3000L
        private const val MAX_BATCH_SIZE = 10
    }

    suspend fun addEvent(event: HoneycombSignal) {
        mEventFlowChannel.send(event)
    }

    private suspend fun initEventChannelCollector() {
        // Shares the channel with the select loop, and each event goes to only one receiver, so
        // both apply the size flush.
        mEventFlowChannel.receiveAsFlow().collect { event ->
            mutex.withLock {
                mCurrentBatch.add(event)
                if (mCurrentBatch.size >= maxBatchSize) {
                    emitBatch()
                }
            }
        }
    }

    /**
     * Caller must hold mutex. The list is swapped, not cleared, so the emitted batch is never
     * changed afterward. An empty batch emits nothing.
     */
    private suspend fun emitBatch() {
        if (mCurrentBatch.isEmpty()) return
        val oldBatch = mCurrentBatch
        mCurrentBatch = mutableListOf()

        // Emit the old batch in its own coroutine
        scope.launch { mBatchedEventFlow.emit(oldBatch) }
    }

    init {
        scope.launch {
            // Mutex is very important to sync all variables across multiple threads
            // initEventChannelCollector() adds every received event to the current batch.

            initEventChannelCollector()
        }

        scope.launch {
            // Setup batching loop
            while (true) {
                val hasTimeElapsed = select {
                    // Whenever receive new event
                    mEventFlowChannel.onReceive {
                        mutex.withLock {
                            mCurrentBatch.add(it)
                            if (mCurrentBatch.size >= maxBatchSize) {
                                emitBatch()
                            }
                        }
                        true
                    }
                    // Flush the batch when the interval elapses
                    onTimeout(batchInterval) {
                        mutex.withLock {
                            emitBatch()
                        }
                        true
                    }
                }
                if (!hasTimeElapsed) break
            }
        }
    }
}
