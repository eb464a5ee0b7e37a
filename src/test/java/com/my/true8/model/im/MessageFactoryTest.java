/*
 * Round-trips each message kind through TIMMessage. The app's own wrapper builds the message, its
 * TIMMessage is taken out, and MessageFactory must map the element back to the same wrapper class.
 */
package com.my.true8.model.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageFactoryTest {

    @Test
    public void eachElementTypeGivesItsMessageClass() {
        assertTrue(MessageFactory.getMessage(new TextMessage("hi").getMessage()) instanceof TextMessage);
        // A face element has no wrapper constructor in this test, so a TIMMessage is built
        // directly; the factory is expected to treat faces as text.
        TIMMessage face = new TIMMessage();
        face.addElement(new TIMFaceElem());
        assertTrue(MessageFactory.getMessage(face) instanceof TextMessage);
        assertTrue(MessageFactory.getMessage(new ImageMessage("/a.png", true).getMessage()) instanceof ImageMessage);
        assertTrue(MessageFactory.getMessage(new VoiceMessage(3, "/a.amr").getMessage()) instanceof VoiceMessage);
        assertTrue(MessageFactory.getMessage(new VideoMessage("/a.mp4").getMessage()) instanceof VideoMessage);
        assertTrue(MessageFactory.getMessage(new FileMessage("/a.txt").getMessage()) instanceof FileMessage);
        assertTrue(MessageFactory.getMessage(new UGCMessage("/a.mp4", "/a.jpg", 5).getMessage()) instanceof UGCMessage);

        // Custom messages must keep their type and payload: the summary equals the JSON string
        // given.
        Message custom = MessageFactory.getMessage(new CustomMessage(CustomMessage.Type.GAMEINFO, "{\"x\":1}").getMessage());
        assertEquals(CustomMessage.Type.GAMEINFO, ((CustomMessage) custom).getType());
        assertEquals("{\"x\":1}", custom.getSummary());
        // A TYPING message built without a payload still decodes as TYPING.
        Message typing = MessageFactory.getMessage(new CustomMessage(CustomMessage.Type.TYPING).getMessage());
        assertEquals(CustomMessage.Type.TYPING, ((CustomMessage) typing).getType());
    }
}
